/*
 * Checks that a driver who joined a firm can open the firm's detail page from the company info
 * screen and sees the profile the owner saved, including the owner's name and the member count.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyDetailActivityTest extends ServerTest {

    @Test
    public void memberOpensTheCompanysPage() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13940004001", "合肥长江拖车救援有限公司", "长江救援");
        backend.call("user/updateCompnayinfo", "userId", firm[0], "id", firm[1], "address", "蜀山区长江西路8号",
                "phone", "055162223333", "count", "12", "work", "2,3", "content", "全天候道路救援");
        String driver = backend.register("13940004002", "123456", "郑师傅");
        // Joins the driver to the company, making it a two-member firm.
        backend.call("user/updatePersoninfo", "userId", driver, "companyId", firm[1]);
        signIn(driver);
        // Stores the company keys the way the login does, so the info screen knows the driver's
        // company.
        Companies.useCompany(Companies.listed(backend, driver, firm[1]));

        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        info.findViewById(R.id.btn_company_show).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(firm[1], open.getStringExtra("companyId"));
        CompanyDetailActivity page = Robolectric.buildActivity(CompanyDetailActivity.class, open).setup().get();

        // The page loads asynchronously; the full name appearing means the details have arrived.
        waitFor("the company's details", () -> texts(page).contains("合肥长江拖车救援有限公司"));
        String shown = texts(page);
        // Work "2,3" shows as "拖车/救援,现场抢修"; the owner's name is "老板" plus phone.substring(7), so
        // 13940004001 gives 老板4001; "2人" counts owner and driver.
        for (String s : new String[]{"长江救援", "未认证", "拖车/救援,现场抢修", "蜀山区长江西路8号", "055162223333", "12",
                "全天候道路救援", "老板4001", "2人"}) {
            assertTrue(s, shown.contains(s));
        }
    }
}
