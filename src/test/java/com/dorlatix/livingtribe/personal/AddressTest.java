/*
 * Exercises the address screens for the user logged in with USER3 against the server. Each test
 * makes its detail address unique with System.nanoTime(), so rows left by earlier runs or other
 * tests never match what find() looks for. The add test runs the form's empty-field checks, fills
 * province, city and area through a separate picker activity and hands its result back by hand.
 * The modify test clears every field of the modify form and rechecks it. The default/delete test
 * drives the long-click dialog and then reads the server's own state to confirm each step.
 */
package com.dorlatix.livingtribe.personal;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Address;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.personal.widget.adapter.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.dorlatix.livingtribe.personal.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Addresses (list, add with the picker, modify, default, delete), with the forms' empty-field checks; user 3. */
public class AddressTest extends AppTestBase {

    /**
     * Creates an address for the logged-in session straight through the server's add endpoint,
     * without the form. The detail is appended to the query unencoded, so callers pass only
     * letters and digits such as "old" plus a number.
     */
    private static void addOnServer(String detail) throws Exception {
        http("/user/address/add?contact=Chen&contactPhone=" + USER3 + "&province=P&city=C&area=A&zipCode=1&detailAddress=" + detail, null);
    }

    private static ListView list(BaseActivity a) { return (ListView) a.findViewById(R.id.lv_address_manage_address); }

    /**
     * Gives the position of the first row whose Address has exactly this detail, or -1 when there
     * is no such row or the list view does not exist yet. Because of that -1 it can serve as the
     * condition passed to waitFor. Every adapter item is cast to Address.
     */
    private static int find(BaseActivity a, String detail) {
        ListView lv = list(a);
        // The lv != null test lets this run before the manage fragment's views are created.
        for (int i = 0; lv != null && i < lv.getCount(); i++) {
            if (detail.equals(((Address) lv.getItemAtPosition(i)).getDetailAddress())) return i;
        }
        return -1;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so it also
     * works for rows that are off screen. The detail must already be listed, because find()'s -1
     * would be passed straight to getView.
     */
    private static android.view.View row(BaseActivity a, String detail) {
        ListView lv = list(a);
        return lv.getAdapter().getView(find(a, detail), null, lv);
    }

    /**
     * Returns only once the given detail is listed, so callers can use row() and longClick() right
     * away.
     */
    private static BaseActivity manage(String detail) {
        BaseActivity a = open(AddressManageFragment.class, null);
        waitFor(() -> find(a, detail) >= 0);
        return a;
    }

    /**
     * Calls the list's long-click listener directly with a freshly built row, passing the position
     * as both position and id. It then taps the given item of the newest dialog. As the toasts in
     * setDefaultThenDelete show, item 0 sets the default and item 1 deletes.
     */
    private static void longClick(BaseActivity a, String detail, int item) {
        ListView lv = list(a);
        int pos = find(a, detail);
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(a, detail), pos, pos);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void addWithThePicker() {
        loginAs(USER3);
        // Unique per run, so find() and the final row check match only this test's address.
        String detail = "add" + System.nanoTime();
        BaseActivity a = open(AddressManageFragment.class, null);
        a.findViewById(R.id.rl_address_manage_add_address).performClick();
        waitFor(() -> a.findViewById(R.id.et_add_address_province) != null);
        // All fields are still empty here, so each 完成 click reports the next empty field in form
        // order. checkForm leaves "x" in every field it walked, and the following lines overwrite
        // those values.
        checkForm(a, R.id.et_add_address_contact, R.id.et_add_address_phone, R.id.et_add_address_province,
                R.id.et_add_address_city, R.id.et_add_address_area, R.id.et_add_address_detail_address);
        type(a, R.id.et_add_address_contact, "陈立");
        type(a, R.id.et_add_address_phone, USER3);
        // Tapping the province field starts the picker as its own activity. Robolectric records
        // the started intent rather than running it, so the test builds and sets up the picker
        // from that intent itself.
        a.findViewById(R.id.et_add_address_province).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        BaseActivity picker = Robolectric.buildActivity(BaseActivity.class, pick).setup().get();
        ((WheelView) picker.findViewById(R.id.wv_select_address_province)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.wv_select_address_city)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.wv_select_address_area)).setCurrentItem(1);
        // The wheel positions 2, 1 and 1 chosen above are what yield the text asserted below;
        // changing one means changing that expected string.
        picker.findViewById(R.id.btn_fragment_select_address_ok).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are delivered back by hand, matched through the
        // intent that started it, so the form's result handling runs and fills province, city,
        // area and zip code.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("四川省绵阳市游仙区621022", text(a, R.id.et_add_address_province) + text(a, R.id.et_add_address_city)
                + text(a, R.id.et_add_address_area) + text(a, R.id.et_add_address_zip_code));
        type(a, R.id.et_add_address_detail_address, detail);
        a.getRightText().performClick();
        // Requires both the success toast and the new row, so the assertions that follow read the
        // updated list.
        waitFor(() -> "添加成功！".equals(toast()) && find(a, detail) >= 0);
        String shown = texts(row(a, detail));
        // Passing shown as the message prints the row's text when the check fails.
        assertTrue(shown, shown.contains("陈立") && shown.contains("四川省绵阳市游仙区" + detail) && shown.contains("621022"));
    }

    @Test
    public void modifyAddress() throws Exception {
        loginAs(USER3);
        // changed shares detail's number and differs only in the prefix. That makes old and new
        // unique and also distinct from each other.
        String detail = "old" + System.nanoTime(), changed = detail.replace("old", "new");
        addOnServer(detail);
        BaseActivity a = manage(detail);
        row(a, detail).findViewById(R.id.btn_item_address_modify).performClick();
        waitFor(() -> a.findViewById(R.id.tv_modify_address_detail_address) != null);
        // The modify form opens prefilled with the stored detail.
        assertEquals(detail, text(a, R.id.tv_modify_address_detail_address));
        a.getRightText().performClick();
        int[] ids = {R.id.tv_modify_address_contact, R.id.tv_modify_address_phone, R.id.tv_modify_address_province,
                R.id.tv_modify_address_city, R.id.tv_modify_address_area, R.id.tv_modify_address_detail_address};
        // Emptying every field makes checkForm's sequence start from the contact field, just as on
        // the add form.
        for (int id : ids) type(a, id, "");
        checkForm(a, ids);
        // Only the detail is replaced; the other fields keep the "x" that checkForm typed into
        // them.
        type(a, R.id.tv_modify_address_detail_address, changed);
        a.getRightText().performClick();
        waitFor(() -> "修改成功！".equals(toast()) && find(a, changed) >= 0);
        // The old detail is gone rather than listed next to the new one, so the address was
        // changed in place.
        assertEquals(-1, find(a, detail));
    }

    @Test
    public void setDefaultThenDelete() throws Exception {
        loginAs(USER3);
        // Two fresh addresses, so the default moves between two known rows.
        String first = "first" + System.nanoTime(), second = "second" + System.nanoTime();
        addOnServer(first);
        addOnServer(second);
        BaseActivity a = manage(second);
        longClick(a, second, 0);
        // Waits for both the toast and the 默认 label on the chosen row; the next line checks that
        // the other row did not keep or gain that label.
        waitFor(() -> "设为默认成功！".equals(toast()) && texts(row(a, second)).contains("默认"));
        assertFalse(texts(row(a, first)).contains("默认"));
        // The server's default must agree with the screen.
        assertTrue(http("/user/address/getDefault", null).contains(second));
        longClick(a, second, 1);
        waitFor(() -> "删除成功!".equals(toast()));
        assertEquals(-1, find(a, second));
        // The row must be gone on the server too, not only from the list.
        assertFalse(http("/user/address/list", null).contains(second));
    }

    /** Clicks 完成 with the fields filled one by one: each click must name the first empty field. */
    private static void checkForm(BaseActivity a, int... ids) {
        // Indexed by position, so ids must come in the order contact, phone, province, city, area,
        // detail, and no more than six of them. After click i, field i gets "x", which makes click
        // i+1 report the field after it. No click follows the last typing.
        String[] toasts = {"联系人不能为空！", "联系手机不能为空！", "省不能为空！", "市不能为空！", "区/县不能为空！", "详细地址不能为空！"};
        for (int i = 0; i < ids.length; i++) {
            a.getRightText().performClick();
            assertEquals(toasts[i], toast());
            type(a, ids[i], "x");
        }
    }
}
