/*
 * Drives ValidateMobileDialog through its two steps against canned server replies: it requests a
 * check code for a mobile number, checks that code, then confirms a booking for the store. Each
 * test builds the dialog with show(), fills fields with type() and clicks buttons. It then polls
 * with waitFor until the asynchronous Volley reply has changed the dialog or the application's
 * login state. Layout switches are asserted only after slide() has advanced the main looper.
 */
package com.galravia.decoratehouse.dialog;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.AppTest;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ValidateMobileDialogTest extends AppTest {

    /**
     * Paths matched by the canned replies; requests are logged as method plus path, so "POST " +
     * CODE selects the posts to this endpoint.
     */
    static final String CODE = "/resource/mobile/checkcode";
    static final String CHECK = "/resource/decoratehouse/mobile/check";
    static final String BOOK = "/resource/decoratehouse/booking";

    private ValidateMobileDialog dialog;

    private ValidateMobileDialog show() {
        Activity activity = start(Activity.class);
        // The store id "5" is what later appears as storeId=5 in the booking post, and the name is
        // what store_name must show.
        dialog = new ValidateMobileDialog("5", "木子设计", activity, Volley.newRequestQueue(activity));
        dialog.show();
        return dialog;
    }

    private void type(int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private int shown(int id) {
        return dialog.findViewById(id).getVisibility();
    }

    /** Taps the view and returns the toast it leads to, once the reply has arrived. */
    private String toastAfter(int id) throws Exception {
        // The count is taken before the click so a toast left over from an earlier step cannot
        // satisfy the wait; the reply that produces the new toast arrives asynchronously.
        final int before = ShadowToast.shownToastCount();
        dialog.findViewById(id).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    private void slide() {
        // Moves the main looper's clock 600 ms ahead so delayed main-thread work, such as hiding
        // layout_validate and showing the next layout, has run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * All three replies are set before the dialog opens, so each step finds its reply ready when
     * its request goes out.
     */
    @Test
    public void checkCodeValidateThenConfirmTheBooking() throws Exception {
        reply(CODE, "{\"verifiId\":\"9\"}");
        reply(CHECK, "{\"code\":1}");
        reply(BOOK, "{\"code\":1}");
        show();
        assertEquals(View.VISIBLE, shown(R.id.layout_validate));
        assertEquals("木子设计", ((TextView) dialog.findViewById(R.id.store_name)).getText().toString());

        type(R.id.mobile, "13800138000");
        dialog.findViewById(R.id.checkcode_button).performClick();
        // The button is disabled right on the click, before any reply has come back.
        assertFalse(dialog.findViewById(R.id.checkcode_button).isEnabled());
        // verifiId is read straight from the dialog; "9" comes from the CODE reply and is later
        // sent back as checkCodeId=9.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "9".equals(dialog.verifiId);
            }
        });
        assertTrue(requested("POST " + CODE).get(0).contains("mobile=13800138000"));

        type(R.id.checkcode, "123456");
        dialog.findViewById(R.id.booking).performClick();
        // A CHECK reply with code 1 logs the application in with the typed mobile, which is what
        // this wait polls for.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DecorateApplication.isLogin();
            }
        });
        String check = requested("POST " + CHECK).get(0);
        assertTrue(check.contains("checkCodeId=9") && check.contains("checkCode=123456"));
        assertEquals("13800138000", DecorateApplication.getMobile());
        slide();
        assertEquals(View.VISIBLE, shown(R.id.layout_booking));
        assertEquals(View.GONE, shown(R.id.layout_validate));
        assertEquals("13800138000", ((TextView) dialog.findViewById(R.id.dialog_mobile)).getText().toString());

        dialog.findViewById(R.id.confirm).performClick();
        // The mask is hidden once the booking reply has been handled; the complete layout shows
        // only after the looper moves on.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(R.id.mask) == View.GONE;
            }
        });
        slide();
        assertEquals(View.VISIBLE, shown(R.id.layout_complete));
        String booking = requested("POST " + BOOK).get(0);
        assertTrue(booking.contains("storeId=5") && booking.contains("contactMobile=13800138000"));
    }

    /**
     * Validation order on the booking button: mobile first, then the typed code, then whether a
     * code was ever requested; the empty request log proves every refusal happens before anything
     * is sent.
     */
    @Test
    public void emptyFieldsAreToastedAndNothingIsSent() throws Exception {
        show();
        assertEquals("请输入手机号", toastAfter(R.id.checkcode_button));
        assertEquals("请输入手机号", toastAfter(R.id.booking));
        type(R.id.mobile, "13800138000");
        assertEquals("请输入验证码", toastAfter(R.id.booking));
        type(R.id.checkcode, "123456");
        // A code is typed but no code request ever set verifiId, so the third check is the one
        // that fires.
        assertEquals("请获取验证码", toastAfter(R.id.booking));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void errorRepliesAreToasted() throws Exception {
        show();
        type(R.id.mobile, "13800138000");
        TextView codeButton = (TextView) dialog.findViewById(R.id.checkcode_button);
        // An errorMsg in the reply is toasted as is, and the button comes back enabled with its
        // original label.
        reply(CODE, "{\"errorMsg\":\"手机号格式不正确\"}");
        assertEquals("手机号格式不正确", toastAfter(R.id.checkcode_button));
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());
        // A reply without verifiId and a reply with no body both give the same generic failure
        // toast.
        reply(CODE, "{}");
        assertEquals("获取验证码失败", toastAfter(R.id.checkcode_button));
        reply(CODE, null);
        assertEquals("获取验证码失败", toastAfter(R.id.checkcode_button));
        assertTrue(codeButton.isEnabled());

        reply(CODE, "{\"verifiId\":\"9\"}");
        codeButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "9".equals(dialog.verifiId);
            }
        });
        type(R.id.checkcode, "000000");
        // code 0 toasts the server's message; a reply without code or with no body gives the
        // generic error, and in every case login stays false and the mask is hidden again.
        reply(CHECK, "{\"code\":0,\"message\":\"验证码错误\"}");
        assertEquals("验证码错误", toastAfter(R.id.booking));
        reply(CHECK, "{}");
        assertEquals("系统异常", toastAfter(R.id.booking));
        reply(CHECK, null);
        assertEquals("系统异常", toastAfter(R.id.booking));
        assertFalse(DecorateApplication.isLogin());
        assertEquals(View.GONE, shown(R.id.mask));

        reply(BOOK, "{\"code\":0,\"message\":\"该商家暂停营业，无法预约\"}");
        // Registering the mobile makes the re-shown dialog open straight on the booking layout, so
        // confirm can be tested without the code step.
        DecorateApplication.getInstance().register("13800138000");
        dialog.show();
        assertEquals(View.VISIBLE, shown(R.id.layout_booking));
        assertEquals("该商家暂停营业，无法预约", toastAfter(R.id.confirm));
        reply(BOOK, null);
        assertEquals("系统异常", toastAfter(R.id.confirm));
    }
}
