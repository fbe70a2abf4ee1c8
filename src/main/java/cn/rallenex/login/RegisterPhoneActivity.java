package cn.rallenex.login;

/**
 * 手机号注册：PwdActivity 的 pwdType 0 流程（验证码 → CreateAccount）
 */
public class RegisterPhoneActivity extends PwdActivity {
}
