/*
 * Stand-in for the app's backend (the real server can't be had here): the in-memory data of the
 * replacement server and one handler per API path. Users, companies, posts, orders, the flea
 * market, friends and coupons live here; the city list, mall types, banners and the app version
 * are read from the data files in stubs/server/data (class path "server/...").
 * Item keys are the app entities' getter names without "get" (lowerCamel); keys the app reads
 * directly are as it reads them. Every method runs under the store's lock.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** Anything listed with the "id" paging cursor. */
    private abstract static class Item {
        String id;
    }

    private static final class User {
        String id, phone, password, ryToken;
        String nickname = "", face = "", cityId = "", birthday = "", sex = "", tag = "", companyId = "";
        /** The push client ids of the devices the user signed in on. */
        Set<String> cids = new LinkedHashSet<>();
        String idState = "0";
        List<String> images = new ArrayList<>();
        /** An individual owner's own details (address, lat, lon, phone, count, content, work). */
        Map<String, String> own = new HashMap<>();
        Set<String> friends = new LinkedHashSet<>();
        List<Coupon> coupons = new ArrayList<>();
    }

    private static final class Company {
        String id, userId, cityId, attestation = "0";
        /** name, shortName, address, lat, lon, phone, count, content, work */
        Map<String, String> f = new HashMap<>();
        List<String> images = new ArrayList<>();
        List<String> licence = new ArrayList<>();
    }

    private static final class Post extends Item {
        String userId, type, state = "0";
        long createTime, sortTime;
        /** The request keys of createBusinessCar (POST_KEYS). */
        Map<String, String> f = new HashMap<>();
        List<String> via = new ArrayList<>();
        List<String> pics = new ArrayList<>();
        Set<String> marks = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    private static final class Order {
        String postId, userId;
        long time;
        boolean hidden;
    }

    private static final class Comment {
        String id, userId, content;
        long time;
    }

    private static final class Coupon extends Item {
        String title, content;
        int num;
        long time;
    }

    private static final class MallItem extends Item {
        String userId, type, title, content, money, phone, name, expirationTime;
        long createTime;
        List<String> pics = new ArrayList<>();
    }

    private static final String[] POST_KEYS = {"genre", "brand", "startCity", "endCity", "street", "endstreet",
            "startAddress", "endAddress", "lon", "lat", "endlon", "endlat", "startTime", "need", "money", "phone",
            "name", "content"};
    private static final String[] COMPANY_KEYS = {"address", "lat", "lon", "phone", "count", "content", "work", "shortName"};
    private static final String WELCOME_COUPONS = "10";
    private static final double NEAR_KM = 100;

    private final String baseUrl;
    private final Path fileDir;
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private int nextId = 100;
    private int nextFile = 1;

    private final Map<String, Object> cityData;
    private final Map<String, String> cityNames = new HashMap<>();
    private final List<Map<String, Object>> mallTypes;
    private final List<Map<String, Object>> ads;
    private final Map<String, Object> version;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, MallItem> mall = new LinkedHashMap<>();
    /** Feedback, reports and complaints, kept as sent. */
    private final List<Map<String, String>> notes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    Store(String baseUrl, Path fileDir) {
        this.baseUrl = baseUrl;
        this.fileDir = fileDir;
        cityData = (Map<String, Object>) data("cities.json");
        indexCities((List<Object>) cityData.get("cityList"));
        mallTypes = (List<Map<String, Object>>) data("mall_types.json");
        ads = (List<Map<String, Object>>) data("ads.json");
        version = (Map<String, Object>) data("version.json");
        Company individual = new Company();
        individual.id = "1";
        individual.userId = "0";
        individual.cityId = "";
        individual.attestation = "1";
        individual.f.put("name", "个体拖车");
        individual.f.put("shortName", "个体拖车");
        companies.put("1", individual);
    }

    private static Object data(String name) {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("server/" + name);
        if (in == null) {
            throw new IllegalStateException("missing server/" + name + " on the class path");
        }
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = s.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return Json.read(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void indexCities(List<Object> nodes) {
        if (nodes == null) {
            return;
        }
        for (Object o : nodes) {
            Map<String, Object> node = (Map<String, Object>) o;
            cityNames.put((String) node.get("id"), (String) node.get("name"));
            indexCities((List<Object>) node.get("list"));
        }
    }

    // ---------------------------------------------------------------- entry points

    synchronized String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    synchronized List<String> clientIds(String userId) {
        User u = users.get(userId);
        return u == null ? new ArrayList<String>() : new ArrayList<>(u.cids);
    }

    synchronized void setVersion(String versionCode, String versionDesc, boolean compel) {
        version.put("versionCode", versionCode);
        version.put("versionDesc", versionDesc);
        version.put("compel", compel);
    }

    synchronized void addBanner(String title, String link, String type) {
        ads.add(obj("image", "/files/banner1.png", "title", title, "link", link, "type", type));
    }

    synchronized Object call(String path, Map<String, String> p, List<Upload> files) throws Fail {
        switch (path) {
            case "userLogin/sms.json": return sms(p);
            case "userLogin/registFirst.json": return registFirst(p);
            case "userLogin/registSecond.json": return registSecond(p);
            case "userLogin/userLogin.json": return login(p);
            case "userLogin/forgetPassword.json": return forgetPassword(p);
            case "userLogin/modifyPassword.json": return modifyPassword(p);
            case "userLogin/updateCId.json": user(p).cids.add(v(p, "cId")); return "ok";
            case "userLogin/addCompany.json": return addCompany(p);
            case "userLogin/getCompanyList.json": return companyList(p);
            case "user/updateCompnayinfo.json": return updateCompany(p);
            case "user/companyInfo.json": return companyInfo(p);
            case "user/updatePersoninfo.json": return updatePerson(p);
            case "user/FriendDetail.json": return friendDetail(p);
            case "user/friendsList.json": return friendsList(p);
            case "user/addFriends.json": return addFriends(p);
            case "user/deleteFriends.json": return deleteFriends(p);
            case "upload/addSrc.json": return addSrc(p, files);
            case "businessCar/createBusinessCar.json": return createPost(p);
            case "businessCar/updateBusiness.json": return updatePost(p, files);
            case "businessCar/businessCarList.json": return postList(p);
            case "businessCar/serachBusinessList.json": return searchPosts(p);
            case "businessCar/intelligenceBusinessList.json": return matchPosts(p);
            case "businessCar/myBusinessCarList.json": return myPosts(p);
            case "businessCar/businessCarInfo.json": return postInfo(p);
            case "businessCar/deleteBusinessCar.json": return deletePost(p);
            case "businessCar/addmark.json": return addMark(p);
            case "businessCar/addBusTip.json": return addComment(p);
            case "businessCar/easyBusinessList.json": return queueList(p);
            case "businessCar/jumpAQueue.json": return jumpQueue(p);
            case "businessCar/indexShare.json": return indexShare(p);
            case "businessCar/orderTaking.json": return takeOrder(p);
            case "businessCar/turnoverList.json": return orderList(p);
            case "businessCar/deleteTaking.json": return deleteOrder(p);
            case "wallet/addComplain.json": return note(p, "complain", "content", "投诉内容");
            case "wallet/getWallectNumber.json": return obj("num", "" + balance(user(p)));
            case "wallet/getWallectLogList.json": return couponList(p);
            case "mall/mallTypeList.json": return mallTypes(p);
            case "mall/createMall.json": return createMall(p);
            case "mall/deleteMall.json": return deleteMall(p);
            case "mall/mallList.json": return mallList(p);
            case "mall/myMallList.json": return myMallList(p);
            case "mall/mallInfo.json": return mallInfo(p);
            case "system/addFeedback.json": return note(p, "feedback", "content", "意见内容");
            case "system/addSystemHandle.json": return note(p, "report", "content", "举报内容");
            case "system/getCitysList.json": return obj("version", cityData.get("version"), "cityList", obj("cityList", cityData.get("cityList")));
            case "system/version.json": return versionInfo();
            case "driving/carouselImage.json": return banners();
            default: throw new Fail(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- users

    private Object sms(Map<String, String> p) throws Fail {
        String phone = need(p, "phone", "手机号");
        String type = v(p, "type").isEmpty() ? "0" : v(p, "type");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(400, "手机号码格式不正确");
        }
        boolean known = byPhone(phone) != null;
        if ("0".equals(type) && known) {
            throw new Fail(400, "该手机号已注册");
        }
        if ("1".equals(type) && !known) {
            throw new Fail(400, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + phone, code);
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return "ok";
    }

    private void checkCode(String type, String phone, String code) throws Fail {
        if (code.isEmpty() || !code.equals(codes.get(type + ":" + phone))) {
            throw new Fail(400, "验证码错误");
        }
        codes.remove(type + ":" + phone);
    }

    private static String checkPassword(Map<String, String> p) throws Fail {
        String password = need(p, "password", "密码");
        if (password.length() < 6 || password.length() > 16) {
            throw new Fail(400, "密码长度为6~16,请重新输入");
        }
        return password;
    }

    private Object registFirst(Map<String, String> p) throws Fail {
        String phone = need(p, "phone", "手机号");
        String code = need(p, "validateCode", "验证码");
        String password = checkPassword(p);
        if (byPhone(phone) != null) {
            throw new Fail(400, "该手机号已注册");
        }
        checkCode("0", phone, code);
        User u = new User();
        u.id = newId();
        u.phone = phone;
        u.password = password;
        u.ryToken = "rt" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        users.put(u.id, u);
        addCoupon(u, "新用户注册赠送", "注册成功,赠送" + WELCOME_COUPONS + "张优惠券", Integer.parseInt(WELCOME_COUPONS));
        return u.id;
    }

    private Object registSecond(Map<String, String> p) throws Fail {
        User u = user(p);
        u.nickname = need(p, "nickName", "昵称");
        if (!v(p, "city").isEmpty()) {
            u.cityId = city(v(p, "city"));
        }
        return profile(u);
    }

    private Object login(Map<String, String> p) throws Fail {
        String phone = need(p, "phone", "手机号");
        String password = need(p, "password", "密码");
        User u = byPhone(phone);
        if (u == null) {
            throw new Fail(400, "该手机号未注册");
        }
        if (!u.password.equals(password)) {
            throw new Fail(400, "密码错误");
        }
        return profile(u);
    }

    private Object forgetPassword(Map<String, String> p) throws Fail {
        String phone = need(p, "phone", "手机号");
        String code = need(p, "validateCode", "验证码");
        String password = checkPassword(p);
        User u = byPhone(phone);
        if (u == null) {
            throw new Fail(400, "该手机号未注册");
        }
        checkCode("1", phone, code);
        u.password = password;
        return "ok";
    }

    private Object modifyPassword(Map<String, String> p) throws Fail {
        User u = user(p);
        if (!u.password.equals(need(p, "oldPassword", "原密码"))) {
            throw new Fail(400, "原密码错误");
        }
        u.password = need(p, "password", "新密码");
        return "ok";
    }

    private Object updatePerson(Map<String, String> p) throws Fail {
        User u = user(p);
        if (!v(p, "city").isEmpty()) {
            u.cityId = city(v(p, "city"));
        }
        if (!v(p, "companyId").isEmpty()) {
            company(v(p, "companyId"));
            u.companyId = v(p, "companyId");
        }
        if (!v(p, "nickName").isEmpty()) {
            u.nickname = v(p, "nickName");
        }
        if (!v(p, "birthday").isEmpty()) {
            u.birthday = v(p, "birthday");
        }
        if (!v(p, "sex").isEmpty()) {
            u.sex = v(p, "sex");
        }
        if (!v(p, "tag").isEmpty()) {
            u.tag = v(p, "tag");
        }
        return "ok";
    }

    /** The login answer: everything the app keeps about the signed-in user. */
    private Map<String, Object> profile(User u) {
        Map<String, Object> m = obj("userId", u.id, "ryToken", u.ryToken, "phone", u.phone, "nickname", u.nickname,
                "headImg", u.face, "city", cityName(u.cityId), "cityId", u.cityId, "sex", u.sex, "birthday", u.birthday,
                "tag", u.tag, "isParty", false);
        Company own = ownCompany(u);
        m.put("attestation", own == null ? "" : own.attestation);
        Map<String, Object> comp = u.companyId.isEmpty() ? null : companyJson(companies.get(u.companyId), u);
        for (String k : new String[]{"id", "userId", "name", "shortName", "attestation", "address", "lat", "lon",
                "phone", "count", "content", "work", "imagesList"}) {
            Object value = comp == null ? ("imagesList".equals(k) ? new ArrayList<String>() : "") : comp.get(k);
            m.put("comp" + Character.toUpperCase(k.charAt(0)) + k.substring(1), value);
        }
        return m;
    }

    private Object friendDetail(Map<String, String> p) throws Fail {
        User f = userById(need(p, "friendId", "用户"));
        Map<String, Object> m = obj("id", f.id, "name", displayName(f), "face", f.face, "phone", f.phone,
                "age", f.birthday, "sex", f.sex, "city", cityName(f.cityId), "companyId", f.companyId);
        Company c = f.companyId.isEmpty() ? null : companies.get(f.companyId);
        Map<String, Object> cj = c == null ? null : companyJson(c, f);
        m.put("comp", cj == null ? "" : cj.get("name"));
        m.put("companyState", cj == null ? "" : cj.get("attestation"));
        m.put("address", cj == null ? "" : cj.get("address"));
        m.put("tel", cj == null ? "" : cj.get("phone"));
        m.put("content", cj == null ? "" : cj.get("content"));
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst(posts.values())) {
            if (post.userId.equals(f.id) && !"3".equals(post.state)) {
                list.add(post);
            }
        }
        m.put("count", "" + list.size());
        m.put("strList", postsJson(page(list, p), users.get(v(p, "userId")), null));
        return m;
    }

    private Object friendsList(Map<String, String> p) throws Fail {
        List<Object> list = new ArrayList<>();
        for (String id : user(p).friends) {
            User f = users.get(id);
            list.add(obj("id", f.id, "name", displayName(f), "face", f.face, "phone", f.phone));
        }
        return list;
    }

    private Object addFriends(Map<String, String> p) throws Fail {
        User u = user(p);
        User f = userById(need(p, "friendId", "好友"));
        if (f == u) {
            throw new Fail(400, "不能添加自己为好友");
        }
        if (u.friends.contains(f.id)) {
            throw new Fail(400, "你们已经是好友了");
        }
        u.friends.add(f.id);
        f.friends.add(u.id);
        return "ok";
    }

    private Object deleteFriends(Map<String, String> p) throws Fail {
        User u = user(p);
        for (String id : need(p, "friendId", "好友").split(",")) {
            User f = users.get(id.trim());
            if (f == null || !u.friends.contains(f.id)) {
                throw new Fail(404, "好友不存在");
            }
            u.friends.remove(f.id);
            f.friends.remove(u.id);
        }
        return "ok";
    }

    // ---------------------------------------------------------------- companies

    private Object addCompany(Map<String, String> p) throws Fail {
        User u = user(p);
        String name = need(p, "name", "公司全称");
        String shortName = need(p, "shortName", "公司简称");
        if (ownCompany(u) != null) {
            throw new Fail(400, "您已创建过公司");
        }
        Company c = new Company();
        c.id = newId();
        c.userId = u.id;
        c.cityId = u.cityId;
        c.f.put("name", name);
        c.f.put("shortName", shortName);
        companies.put(c.id, c);
        return c.id;
    }

    private Object updateCompany(Map<String, String> p) throws Fail {
        User u = user(p);
        Company c = company(need(p, "id", "公司"));
        Map<String, String> fields;
        if ("1".equals(c.id)) {
            fields = u.own;
        } else {
            if (!u.id.equals(c.userId) && !u.companyId.equals(c.id)) {
                throw new Fail(403, "无权修改该公司");
            }
            fields = c.f;
            String name = v(p, "name");
            if (!name.isEmpty() && !name.equals(c.f.get("name"))) {
                c.f.put("name", name);
                c.attestation = c.licence.isEmpty() ? "0" : "2";
            }
        }
        for (String k : COMPANY_KEYS) {
            if (!v(p, k).isEmpty()) {
                fields.put(k, v(p, k));
            }
        }
        return "ok";
    }

    private Object companyList(Map<String, String> p) {
        User u = users.get(v(p, "userId"));
        String city = v(p, "city");
        List<Object> mine = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (Company c : companies.values()) {
            if ("1".equals(c.id)) {
                continue;
            }
            if (u != null && u.id.equals(c.userId)) {
                mine.add(companyJson(c, u));
            } else if (city.isEmpty() || city.equals(c.cityId) || (u != null && u.companyId.equals(c.id))) {
                others.add(companyJson(c, u));
            }
        }
        mine.addAll(others);
        mine.add(companyJson(companies.get("1"), u));
        return mine;
    }

    private Object companyInfo(Map<String, String> p) throws Fail {
        Company c = company(need(p, "companyId", "公司"));
        Map<String, Object> m = companyJson(c, users.get(v(p, "userId")));
        User creator = users.get(c.userId);
        m.put("nickname", creator == null ? "" : displayName(creator));
        m.put("face", creator == null ? "" : creator.face);
        int members = 0;
        for (User u : users.values()) {
            if (u.companyId.equals(c.id)) {
                members++;
            }
        }
        m.put("memberCount", "" + members);
        return m;
    }

    /** getCompanyList's item. The pseudo-company "1" carries the asking individual's own details. */
    private Map<String, Object> companyJson(Company c, User viewer) {
        boolean individual = "1".equals(c.id);
        Map<String, String> f = individual ? (viewer == null ? new HashMap<String, String>() : viewer.own) : c.f;
        Map<String, Object> m = obj("id", c.id, "userId", individual ? (viewer == null ? "" : viewer.id) : c.userId,
                "name", c.f.get("name"), "shortName", individual ? c.f.get("shortName") : s(f.get("shortName")),
                "attestation", individual ? (viewer == null ? "0" : viewer.idState) : c.attestation);
        for (String k : new String[]{"address", "lat", "lon", "phone", "count", "content", "work"}) {
            m.put(k, s(f.get(k)));
        }
        m.put("imagesList", new ArrayList<>(individual ? (viewer == null ? new ArrayList<String>() : viewer.images) : c.images));
        return m;
    }

    // ---------------------------------------------------------------- uploads

    private Object addSrc(Map<String, String> p, List<Upload> files) throws Fail {
        String type = need(p, "type", "图片类型");
        String id = v(p, "id");
        if (files.isEmpty()) {
            throw new Fail(400, "请选择图片");
        }
        if ("10".equals(type) && "1".equals(id)) {
            type = "19";
        }
        List<String> urls;
        switch (type) {
            case "1": {
                User u = user(p);
                urls = save(files);
                u.face = urls.get(urls.size() - 1);
                break;
            }
            case "7": {
                MallItem m = mall.get(id);
                if (m == null) {
                    throw new Fail(404, "商品不存在");
                }
                urls = save(files);
                m.pics.addAll(urls);
                break;
            }
            case "8": {
                Post post = post(id);
                urls = save(files);
                post.pics.addAll(urls);
                break;
            }
            case "9": {
                Company c = company(id);
                List<String> target = "1".equals(c.id) ? user(p).images : c.images;
                urls = save(files);
                target.addAll(urls);
                break;
            }
            case "10": {
                Company c = company(id);
                urls = save(files);
                c.licence = urls;
                c.attestation = "2";
                break;
            }
            case "19": {
                User u = user(p);
                urls = save(files);
                u.idState = "2";
                break;
            }
            default:
                throw new Fail(400, "图片类型错误");
        }
        return urls;
    }

    private List<String> save(List<Upload> files) {
        List<String> urls = new ArrayList<>();
        for (Upload up : files) {
            String lower = up.fileName.toLowerCase();
            String ext = ".jpg";
            for (String e : new String[]{".png", ".gif", ".webp", ".jpeg"}) {
                if (lower.endsWith(e)) {
                    ext = e;
                }
            }
            String name = "f" + (nextFile++) + ext;
            try {
                Files.write(fileDir.resolve(name), up.data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            urls.add(baseUrl + "/files/" + name);
        }
        return urls;
    }

    // ---------------------------------------------------------------- posts

    private Object createPost(Map<String, String> p) throws Fail {
        User u = user(p);
        String type = need(p, "type", "类型");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Fail(400, "类型错误");
        }
        need(p, "startCity", "出发城市");
        need(p, "endCity", "目的城市");
        need(p, "phone", "联系电话");
        Post post = new Post();
        post.id = newId();
        post.userId = u.id;
        post.type = type;
        post.createTime = System.currentTimeMillis();
        post.sortTime = post.createTime;
        for (String k : POST_KEYS) {
            post.f.put(k, v(p, k));
        }
        post.via = splitCities(v(p, "viaCity"));
        posts.put(post.id, post);
        int matches = 0;
        for (Post other : posts.values()) {
            if (isOpen(other) && !other.userId.equals(u.id) && matches(post, other)) {
                matches++;
            }
        }
        String content = matches == 0 ? "发布成功" : "发布成功,已为您匹配到" + matches + "条信息";
        return obj("id", post.id, "url", postUrl(post), "content", content);
    }

    private Object updatePost(Map<String, String> p, List<Upload> files) throws Fail {
        User u = user(p);
        Post post = post(need(p, "id", "信息"));
        if (!post.userId.equals(u.id)) {
            throw new Fail(403, "无权修改该信息");
        }
        if (!"0".equals(post.state)) {
            throw new Fail(400, "该信息当前状态不能修改");
        }
        for (String k : POST_KEYS) {
            if (p.containsKey(k)) {
                post.f.put(k, p.get(k));
            }
        }
        if (p.containsKey("viaCity")) {
            post.via = splitCities(p.get("viaCity"));
        }
        post.pics = save(files);
        return new ArrayList<>(post.pics);
    }

    private Object postList(Map<String, String> p) {
        User u = users.get(v(p, "userId"));
        String type = v(p, "type");
        double[] here = location(p.get("lat"), p.get("lon"));
        List<Post> cross = new ArrayList<>();
        List<Post> same = new ArrayList<>();
        List<Post> all = new ArrayList<>();
        for (Post post : queueOrder(posts.values())) {
            if (isPublic(post) && (type.isEmpty() || type.equals(post.type))) {
                all.add(post);
                (norm(post.f.get("startCity")).equals(norm(post.f.get("endCity"))) ? same : cross).add(post);
            }
        }
        List<Post> near = near(all, here, v(p, "city"));
        String order = v(p, "order");
        List<Post> list = "2".equals(order) ? same : "3".equals(order) ? near : cross;
        boolean queue = false;
        if (u != null) {
            for (Post post : posts.values()) {
                queue |= post.userId.equals(u.id) && "0".equals(post.state) && (type.isEmpty() || type.equals(post.type));
            }
        }
        return obj("isHaveJumpQueue", queue ? "1" : "0", "nearbyCount", "" + near.size(),
                "differentCount", "" + cross.size(), "sameCount", "" + same.size(),
                "busCarList", postsJson(page(list, p), u, here));
    }

    private List<Post> near(List<Post> all, final double[] here, String city) {
        List<Post> near = new ArrayList<>();
        if (here == null) {
            for (Post post : all) {
                if (!city.isEmpty() && norm(post.f.get("startCity")).equals(norm(city))) {
                    near.add(post);
                }
            }
            return near;
        }
        for (Post post : all) {
            double d = distance(here, post);
            if (d >= 0 && d <= NEAR_KM) {
                near.add(post);
            }
        }
        near.sort((a, b) -> Double.compare(distance(here, a), distance(here, b)));
        return near;
    }

    private Object searchPosts(Map<String, String> p) {
        String type = v(p, "type");
        String start = v(p, "startCity");
        String end = v(p, "endCity");
        String via = v(p, "viaCity");
        List<Post> list = new ArrayList<>();
        for (Post post : queueOrder(posts.values())) {
            if (!isPublic(post) || (!type.isEmpty() && !type.equals(post.type))) {
                continue;
            }
            boolean viaOk = via.isEmpty();
            for (String c : post.via) {
                viaOk |= like(c, via);
            }
            if (like(post.f.get("startCity"), start) && like(post.f.get("endCity"), end) && viaOk) {
                list.add(post);
            }
        }
        return postsJson(page(list, p), users.get(v(p, "userId")), null);
    }

    /** For each of the user's open posts, the open posts of the other kind whose route fits. */
    private Object matchPosts(Map<String, String> p) throws Fail {
        User u = user(p);
        List<Object> result = new ArrayList<>();
        for (Post mine : newestFirst(posts.values())) {
            if (!mine.userId.equals(u.id) || !"0".equals(mine.state)) {
                continue;
            }
            List<Post> found = new ArrayList<>();
            for (Post other : queueOrder(posts.values())) {
                if (isOpen(other) && !other.userId.equals(u.id) && matches(mine, other)) {
                    found.add(other);
                }
            }
            if (!found.isEmpty()) {
                result.add(obj("id", mine.id, "type", mine.type, "createTime", time(mine.createTime),
                        "startCity", s(mine.f.get("startCity")), "endCity", s(mine.f.get("endCity")),
                        "cityList", new ArrayList<>(mine.via), "bcList", postsJson(found, u, null)));
            }
        }
        return result;
    }

    private Object myPosts(Map<String, String> p) throws Fail {
        User u = user(p);
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst(posts.values())) {
            if (post.userId.equals(u.id) && !"3".equals(post.state)) {
                list.add(post);
            }
        }
        return postsJson(page(list, p), u, null);
    }

    private Object postInfo(Map<String, String> p) throws Fail {
        Post post = post(need(p, "id", "信息"));
        Map<String, Object> m = postJson(post, users.get(v(p, "userId")), location(p.get("lat"), p.get("lon")));
        List<Object> comments = new ArrayList<>();
        for (Comment c : post.comments) {
            comments.add(commentJson(c));
        }
        m.put("comments", comments);
        return m;
    }

    private Object deletePost(Map<String, String> p) throws Fail {
        Post post = post(need(p, "id", "信息"));
        String state = need(p, "state", "状态");
        if (!"1".equals(state) && !"2".equals(state) && !"3".equals(state)) {
            throw new Fail(400, "状态错误");
        }
        if (p.containsKey("userId") && !v(p, "userId").equals(post.userId)) {
            throw new Fail(403, "无权操作该信息");
        }
        post.state = state;
        return "ok";
    }

    private Object addMark(Map<String, String> p) throws Fail {
        User u = user(p);
        Post post = post(need(p, "id", "信息"));
        if (!post.marks.add(u.id)) {
            throw new Fail(400, "您已经标记过了");
        }
        return obj("signState", "1", "signNum", "" + post.marks.size());
    }

    private Object addComment(Map<String, String> p) throws Fail {
        User u = user(p);
        Post post = post(need(p, "id", "信息"));
        Comment c = new Comment();
        c.id = newId();
        c.userId = u.id;
        c.content = need(p, "content", "评论内容");
        c.time = System.currentTimeMillis();
        post.comments.add(c);
        return commentJson(c);
    }

    private Map<String, Object> commentJson(Comment c) {
        User u = users.get(c.userId);
        return obj("id", c.id, "userId", c.userId, "nickname", displayName(u), "face", u.face, "content", c.content,
                "createTime", time(c.time));
    }

    /** The user's open posts of a type: what can jump the queue. */
    private Object queueList(Map<String, String> p) throws Fail {
        User u = user(p);
        String type = v(p, "type");
        List<Object> list = new ArrayList<>();
        for (Post post : newestFirst(posts.values())) {
            if (post.userId.equals(u.id) && "0".equals(post.state) && (type.isEmpty() || type.equals(post.type))) {
                list.add(obj("id", post.id, "type", post.type, "startCity", s(post.f.get("startCity")),
                        "endCity", s(post.f.get("endCity")), "time", time(post.createTime)));
            }
        }
        return list;
    }

    /** Moves the given posts (id, comma-joined) to the top of the lists; one coupon each. */
    private Object jumpQueue(Map<String, String> p) throws Fail {
        User u = user(p);
        List<Post> list = new ArrayList<>();
        for (String id : need(p, "id", "信息").split(",")) {
            Post post = post(id.trim());
            if (!post.userId.equals(u.id) || !"0".equals(post.state)) {
                throw new Fail(400, "该信息不能插队");
            }
            list.add(post);
        }
        if (balance(u) < list.size()) {
            throw new Fail(400, "优惠券不足");
        }
        long now = System.currentTimeMillis();
        for (Post post : list) {
            post.sortTime = now;
            addCoupon(u, "插队", "插队: " + post.f.get("startCity") + "—" + post.f.get("endCity"), -1);
        }
        return "ok";
    }

    private Object indexShare(Map<String, String> p) throws Fail {
        String type = need(p, "type", "类型");
        String[] titles = {"最新待拖车辆", "最新返程空板", "跳蚤市场最新消息"};
        int i = "1".equals(type) ? 0 : "2".equals(type) ? 1 : "3".equals(type) ? 2 : -1;
        if (i < 0) {
            throw new Fail(400, "类型错误");
        }
        int count = shareList(type).size();
        return obj("webUrl", baseUrl + "/share/list/" + type, "title", titles[i],
                "content", count == 0 ? "暂无信息" : "共" + count + "条信息,快来看看吧");
    }

    private Object takeOrder(Map<String, String> p) throws Fail {
        User u = user(p);
        Post post = post(need(p, "id", "信息"));
        if (post.userId.equals(u.id)) {
            throw new Fail(400, "不能接自己发布的信息");
        }
        if (!"0".equals(post.state)) {
            throw new Fail(400, "该信息已不能接单");
        }
        Order o = new Order();
        o.postId = post.id;
        o.userId = u.id;
        o.time = System.currentTimeMillis();
        orders.put(post.id, o);
        post.state = "5";
        return "ok";
    }

    /** The posts the user has taken; the row id is the post id. */
    private Object orderList(Map<String, String> p) throws Fail {
        User u = user(p);
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId.equals(u.id) && !o.hidden && !"3".equals(posts.get(o.postId).state)) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        List<Post> list = new ArrayList<>();
        for (Order o : mine) {
            list.add(posts.get(o.postId));
        }
        return postsJson(page(list, p), u, null);
    }

    private Object deleteOrder(Map<String, String> p) throws Fail {
        String id = need(p, "id", "订单");
        Order o = orders.get(id);
        if (o == null || o.hidden) {
            throw new Fail(404, "订单不存在");
        }
        if ("1".equals(v(p, "state"))) {
            orders.remove(id);
            Post post = posts.get(id);
            if ("5".equals(post.state)) {
                post.state = "0";
            }
        } else if ("2".equals(v(p, "state"))) {
            o.hidden = true;
        } else {
            throw new Fail(400, "状态错误");
        }
        return "ok";
    }

    private static boolean isPublic(Post post) {
        return "0".equals(post.state) || "5".equals(post.state);
    }

    private static boolean isOpen(Post post) {
        return "0".equals(post.state);
    }

    /** A tow request (type 1) fits an empty truck (type 2) when its start and end lie on the truck's route in order. */
    private static boolean matches(Post a, Post b) {
        if (a.type.equals(b.type)) {
            return false;
        }
        Post request = "1".equals(a.type) ? a : b;
        Post truck = request == a ? b : a;
        List<String> route = new ArrayList<>();
        route.add(norm(truck.f.get("startCity")));
        for (String c : truck.via) {
            route.add(norm(c));
        }
        route.add(norm(truck.f.get("endCity")));
        int from = route.indexOf(norm(request.f.get("startCity")));
        int to = route.lastIndexOf(norm(request.f.get("endCity")));
        return from >= 0 && to >= 0 && from <= to;
    }

    private List<Map<String, Object>> postsJson(List<Post> list, User viewer, double[] here) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post post : list) {
            out.add(postJson(post, viewer, here));
        }
        return out;
    }

    /** TrailerEntity's keys. */
    private Map<String, Object> postJson(Post post, User viewer, double[] here) {
        User owner = users.get(post.userId);
        Map<String, String> f = post.f;
        double d = here == null ? -1 : distance(here, post);
        return obj("id", post.id, "userid", post.userId, "type", post.type, "state", post.state,
                "carType", s(f.get("genre")), "brand", s(f.get("brand")),
                "startCity", s(f.get("startCity")), "endCity", s(f.get("endCity")),
                "startDistrict", s(f.get("street")), "endDistrict", s(f.get("endstreet")),
                "startAddress", s(f.get("startAddress")), "endAddress", s(f.get("endAddress")),
                "lon", s(f.get("lon")), "lat", s(f.get("lat")), "endLon", s(f.get("endlon")), "endLat", s(f.get("endlat")),
                "time", s(f.get("startTime")), "need", s(f.get("need")), "price", s(f.get("money")),
                "phone", s(f.get("phone")), "name", s(f.get("name")), "content", s(f.get("content")),
                "city", String.join("—", post.via), "createTime", time(post.createTime),
                "nickname", displayName(owner), "face", owner.face,
                "distance", d < 0 ? "" : String.format(Locale.US, "%.0f", d * 1000),
                "signNum", "" + post.marks.size(), "signState", viewer != null && post.marks.contains(viewer.id) ? "1" : "0",
                "pics", new ArrayList<>(post.pics), "weburl", postUrl(post));
    }

    private String postUrl(Post post) {
        return baseUrl + "/share/post/" + post.id;
    }

    private static List<String> splitCities(String text) {
        List<String> list = new ArrayList<>();
        for (String c : text.trim().split("[\\s,，、—]+")) {
            if (!c.isEmpty()) {
                list.add(c);
            }
        }
        return list;
    }

    /** The public list order: last queued (or created) first. */
    private static List<Post> queueOrder(java.util.Collection<Post> all) {
        List<Post> list = new ArrayList<>(all);
        list.sort((a, b) -> a.sortTime != b.sortTime ? Long.compare(b.sortTime, a.sortTime)
                : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id)));
        return list;
    }

    private static List<Post> newestFirst(java.util.Collection<Post> all) {
        List<Post> list = new ArrayList<>(all);
        Collections.reverse(list);
        return list;
    }

    private static double[] location(String lat, String lon) {
        try {
            double[] here = {Double.parseDouble(lat), Double.parseDouble(lon)};
            return here[0] == 0 && here[1] == 0 ? null : here;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Kilometres from here to the post's start, or -1 when the post has no start point. */
    private static double distance(double[] here, Post post) {
        double[] there = location(post.f.get("lat"), post.f.get("lon"));
        if (there == null) {
            return -1;
        }
        double la1 = Math.toRadians(here[0]);
        double la2 = Math.toRadians(there[0]);
        double dLa = la2 - la1;
        double dLo = Math.toRadians(there[1] - here[1]);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** City names compare without a trailing 市/省 ("上海" = "上海市"). */
    private static String norm(String city) {
        String c = city == null ? "" : city.trim();
        return c.length() > 1 && (c.endsWith("市") || c.endsWith("省")) ? c.substring(0, c.length() - 1) : c;
    }

    private static boolean like(String value, String query) {
        if (query.isEmpty()) {
            return true;
        }
        String a = norm(value);
        String b = norm(query);
        return !a.isEmpty() && (a.contains(b) || b.contains(a));
    }

    // ---------------------------------------------------------------- wallet

    private void addCoupon(User u, String title, String content, int num) {
        Coupon c = new Coupon();
        c.id = newId();
        c.title = title;
        c.content = content;
        c.num = num;
        c.time = System.currentTimeMillis();
        u.coupons.add(c);
    }

    private static int balance(User u) {
        int sum = 0;
        for (Coupon c : u.coupons) {
            sum += c.num;
        }
        return sum;
    }

    private Object couponList(Map<String, String> p) throws Fail {
        User u = user(p);
        String type = v(p, "type");
        List<Coupon> list = new ArrayList<>();
        for (int i = u.coupons.size() - 1; i >= 0; i--) {
            Coupon c = u.coupons.get(i);
            if (type.isEmpty() || ("1".equals(type) && c.num > 0) || ("2".equals(type) && c.num < 0)) {
                list.add(c);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Coupon c : page(list, p)) {
            out.add(obj("id", c.id, "title", c.title, "content", c.content, "num", "" + c.num, "createTime", time(c.time)));
        }
        return out;
    }

    // ---------------------------------------------------------------- flea market

    private Object mallTypes(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : mallTypes) {
            if ("全部".equals(t.get("name")) && "1".equals(v(p, "type"))) {
                continue;
            }
            out.add(obj("id", t.get("id"), "name", t.get("name")));
        }
        return out;
    }

    private String typeName(String id) {
        for (Map<String, Object> t : mallTypes) {
            if (id.equals(t.get("id"))) {
                return (String) t.get("name");
            }
        }
        return null;
    }

    private Object createMall(Map<String, String> p) throws Fail {
        User u = user(p);
        MallItem m = new MallItem();
        m.title = need(p, "title", "标题");
        m.type = need(p, "type", "类型");
        if (typeName(m.type) == null || "全部".equals(typeName(m.type))) {
            throw new Fail(400, "类型错误");
        }
        m.phone = need(p, "phone", "联系电话");
        m.id = newId();
        m.userId = u.id;
        m.content = v(p, "content");
        m.money = v(p, "money");
        m.name = v(p, "name").isEmpty() ? displayName(u) : v(p, "name");
        m.expirationTime = v(p, "expirationTime");
        m.createTime = System.currentTimeMillis();
        mall.put(m.id, m);
        return obj("id", m.id, "url", baseUrl + "/share/mall/" + m.id);
    }

    private Object deleteMall(Map<String, String> p) throws Fail {
        User u = user(p);
        MallItem m = mallItem(need(p, "id", "商品"));
        if (!m.userId.equals(u.id)) {
            throw new Fail(403, "无权删除该商品");
        }
        mall.remove(m.id);
        return "ok";
    }

    private Object mallList(Map<String, String> p) {
        String type = v(p, "type");
        boolean all = type.isEmpty() || "全部".equals(typeName(type));
        List<MallItem> list = new ArrayList<>();
        for (MallItem m : newestMall()) {
            if (live(m) && (all || m.type.equals(type))) {
                list.add(m);
            }
        }
        List<Object> out = new ArrayList<>();
        for (MallItem m : page(list, p)) {
            out.add(obj("id", m.id, "type", m.type, "avatar", m.pics.isEmpty() ? "" : m.pics.get(0),
                    "company", publisher(m), "title", m.title, "price", m.money, "details", m.content,
                    "createTime", time(m.createTime)));
        }
        return out;
    }

    private Object myMallList(Map<String, String> p) throws Fail {
        User u = user(p);
        List<MallItem> list = new ArrayList<>();
        for (MallItem m : newestMall()) {
            if (m.userId.equals(u.id)) {
                list.add(m);
            }
        }
        List<Object> out = new ArrayList<>();
        for (MallItem m : page(list, p)) {
            out.add(obj("id", m.id, "name", m.title, "time", m.expirationTime, "type", typeName(m.type)));
        }
        return out;
    }

    private Object mallInfo(Map<String, String> p) throws Fail {
        MallItem m = mallItem(need(p, "id", "商品"));
        User u = users.get(m.userId);
        return obj("id", m.id, "userId", m.userId, "type", m.type, "typeName", typeName(m.type), "title", m.title,
                "details", m.content, "price", m.money, "phone", m.phone, "name", m.name, "company", publisher(m),
                "expirationTime", m.expirationTime, "createTime", time(m.createTime),
                "avatar", m.pics.isEmpty() ? "" : m.pics.get(0), "pics", new ArrayList<>(m.pics),
                "nickname", displayName(u), "face", u.face, "url", baseUrl + "/share/mall/" + m.id);
    }

    private List<MallItem> newestMall() {
        List<MallItem> list = new ArrayList<>(mall.values());
        Collections.reverse(list);
        return list;
    }

    /** Not past its expiry (when the expiry reads as a date). */
    private boolean live(MallItem m) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
                f.setLenient(false);
                Date end = f.parse(m.expirationTime);
                if (pattern.length() == 10) {
                    end = new Date(end.getTime() + 24L * 3600 * 1000);
                }
                return end.getTime() > System.currentTimeMillis();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return true;
    }

    private String publisher(MallItem m) {
        User u = users.get(m.userId);
        Company c = u.companyId.isEmpty() || "1".equals(u.companyId) ? null : companies.get(u.companyId);
        return c != null ? c.f.get("name") : m.name;
    }

    // ---------------------------------------------------------------- system

    private Object note(Map<String, String> p, String kind, String key, String label) throws Fail {
        need(p, key, label);
        Map<String, String> n = new HashMap<>(p);
        n.put("kind", kind);
        n.put("createTime", time(System.currentTimeMillis()));
        notes.add(n);
        return "ok";
    }

    private Object versionInfo() {
        return obj("versionCode", version.get("versionCode"), "versionDesc", version.get("versionDesc"),
                "compel", version.get("compel"), "cityCode", cityData.get("version"));
    }

    private Object banners() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : ads) {
            out.add(obj("image", local((String) ad.get("image")), "title", ad.get("title"),
                    "link", local((String) ad.get("link")), "type", ad.get("type")));
        }
        return out;
    }

    private String local(String link) {
        return link.startsWith("/") ? baseUrl + link : link;
    }

    // ---------------------------------------------------------------- share pages

    synchronized String sharePage(String path) {
        String[] parts = path.split("/");
        if (parts.length != 2) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        String title;
        if ("post".equals(parts[0]) && posts.containsKey(parts[1]) && !"3".equals(posts.get(parts[1]).state)) {
            Post post = posts.get(parts[1]);
            title = "1".equals(post.type) ? "找拖车" : "空车找活";
            postHtml(body, post);
        } else if ("mall".equals(parts[0]) && mall.containsKey(parts[1])) {
            MallItem m = mall.get(parts[1]);
            title = m.title;
            body.append("<p>").append(esc(m.content)).append("</p><p>价格: ").append(esc(m.money))
                    .append("</p><p>联系人: ").append(esc(m.name)).append(' ').append(esc(m.phone)).append("</p>");
            for (String pic : m.pics) {
                body.append("<img src=\"").append(esc(pic)).append("\" width=\"100%\">");
            }
        } else if ("list".equals(parts[0]) && parts[1].matches("[123]")) {
            title = "1".equals(parts[1]) ? "最新待拖车辆" : "2".equals(parts[1]) ? "最新返程空板" : "跳蚤市场最新消息";
            for (Object o : shareList(parts[1])) {
                if (o instanceof Post) {
                    postHtml(body, (Post) o);
                } else {
                    MallItem m = (MallItem) o;
                    body.append("<p><b>").append(esc(m.title)).append("</b> ").append(esc(m.money)).append(' ')
                            .append(esc(m.phone)).append("</p>");
                }
            }
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    private void postHtml(StringBuilder body, Post post) {
        Map<String, String> f = post.f;
        body.append("<p><b>").append(esc(f.get("startCity"))).append(" — ").append(esc(f.get("endCity")))
                .append("</b> ").append(esc(f.get("startTime"))).append("<br>").append(esc(f.get("brand"))).append(' ')
                .append(esc(f.get("need"))).append("<br>").append(esc(f.get("content"))).append("<br>联系人: ")
                .append(esc(f.get("name"))).append(' ').append(esc(f.get("phone"))).append("</p>");
    }

    private List<Object> shareList(String type) {
        List<Object> list = new ArrayList<>();
        if ("3".equals(type)) {
            for (MallItem m : newestMall()) {
                if (live(m) && list.size() < 20) {
                    list.add(m);
                }
            }
        } else {
            for (Post post : queueOrder(posts.values())) {
                if (isOpen(post) && post.type.equals(type) && list.size() < 20) {
                    list.add(post);
                }
            }
        }
        return list;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private String newId() {
        return "" + (nextId++);
    }

    private String time(long millis) {
        return timeFormat.format(new Date(millis));
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static String s(String value) {
        return value == null ? "" : value;
    }

    private static String need(Map<String, String> p, String key, String label) throws Fail {
        String value = v(p, key);
        if (value.isEmpty()) {
            throw new Fail(400, label + "不能为空");
        }
        return value;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** At most pageSize items after the item whose id is the cursor ("0" = from the start). */
    private static <T extends Item> List<T> page(List<T> all, Map<String, String> p) {
        int size = 20;
        try {
            size = Integer.parseInt(v(p, "pageSize"));
        } catch (NumberFormatException ignored) {
            // default
        }
        if (size <= 0) {
            size = 20;
        }
        String id = v(p, "id");
        int from = 0;
        if (!id.isEmpty() && !"0".equals(id)) {
            from = -1;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id.equals(id)) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User user(Map<String, String> p) throws Fail {
        if (v(p, "userId").isEmpty()) {
            throw new Fail(401, "请先登录");
        }
        return userById(v(p, "userId"));
    }

    private User userById(String id) throws Fail {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(404, "用户不存在");
        }
        return u;
    }

    private Company ownCompany(User u) {
        for (Company c : companies.values()) {
            if (u.id.equals(c.userId)) {
                return c;
            }
        }
        return null;
    }

    private Company company(String id) throws Fail {
        Company c = companies.get(id);
        if (c == null) {
            throw new Fail(404, "公司不存在");
        }
        return c;
    }

    private Post post(String id) throws Fail {
        Post post = posts.get(id);
        if (post == null || "3".equals(post.state)) {
            throw new Fail(404, "信息不存在");
        }
        return post;
    }

    private MallItem mallItem(String id) throws Fail {
        MallItem m = mall.get(id);
        if (m == null) {
            throw new Fail(404, "商品不存在");
        }
        return m;
    }

    private String city(String code) throws Fail {
        if (!cityNames.containsKey(code)) {
            throw new Fail(400, "城市不存在");
        }
        return code;
    }

    private String cityName(String code) {
        return s(cityNames.get(code));
    }

    private static String displayName(User u) {
        if (!u.nickname.isEmpty()) {
            return u.nickname;
        }
        return "用户" + u.phone.substring(Math.max(0, u.phone.length() - 4));
    }
}
