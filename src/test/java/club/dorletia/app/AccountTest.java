package club.dorletia.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import club.dorletia.app.activity.FirstLoginActivity;
import club.dorletia.app.activity.LoginActivity;

import org.junit.Test;

/** Register, log in and reset the password from the login screen, against the stand-in server. */
public class AccountTest extends AppTestBase {

    private View signInDialog(LoginActivity login) {
        click(root(login), R.id.ibtn_phone_sign_in);
        return root(dialog());
    }

    private String sendCode(View dialog, String phone) throws Exception {
        type(dialog, R.id.et_phone, phone);
        click(dialog, R.id.btn_send_msg);
        await(() -> server.store.lastSms(phone) != null);
        return server.store.lastSms(phone);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(signInDialog(login), R.id.btn_register);
        View register = root(dialog());
        String code = sendCode(register, "0911000002");
        type(register, R.id.et_verification_code, code.equals("111111") ? "222222" : "111111");
        type(register, R.id.et_password, "pw1");
        type(register, R.id.et_password_again, "pw1");
        click(register, R.id.btn_register);
        await(() -> "Wrong verification code".equals(toast()));

        type(register, R.id.et_verification_code, code);
        click(register, R.id.btn_register);
        assertEquals(FirstLoginActivity.class, awaitStarted().getClass());
        assertEquals("pw1", server.store.memberByMobile("0911000002").pass());
        assertEquals("0911000002", AppContext.getUserInfo().getMobile());
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        member("0911000001", "secret");
        LoginActivity login = open(LoginActivity.class);
        View signIn = signInDialog(login);
        type(signIn, R.id.et_phone, "0911000001");
        type(signIn, R.id.et_password, "wrong");
        click(signIn, R.id.btn_sign_in);
        await(() -> "Wrong password".equals(toast()));

        signIn = signInDialog(login);
        type(signIn, R.id.et_password, "secret");
        click(signIn, R.id.btn_sign_in);
        // no photo or nickname yet: the first profile comes next
        assertEquals(FirstLoginActivity.class, awaitStarted().getClass());
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        member("0911000003", "old");
        LoginActivity login = open(LoginActivity.class);
        click(signInDialog(login), R.id.btn_forgot_password);
        View reset = root(dialog());
        String code = sendCode(reset, "0911000003");
        type(reset, R.id.et_verification_code, code);
        type(reset, R.id.et_password, "new");
        type(reset, R.id.et_password_again, "new");
        click(reset, R.id.btn_sign_in);
        await(() -> "new".equals(server.store.memberByMobile("0911000003").pass()));

        View signIn = root(dialog());
        type(signIn, R.id.et_phone, "0911000003");
        type(signIn, R.id.et_password, "new");
        click(signIn, R.id.btn_sign_in);
        assertEquals(FirstLoginActivity.class, awaitStarted().getClass());
    }
}
