// Stands in for the backend's account security endpoints and the SMS service: validation codes (a random 6-digit
// code per phone and purpose, printed to stdout as the SMS), register, reset / change of the login password,
// set / reset / change of the payment password, and user feedback.
package cn.rallenex.backend;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegisterApi {
    private static final Map<Backend, RegisterApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();
    public static final String CREATE = "CreateAccount", FORGET = "ForgetPassword",
            SET_PAY = "SetPaymentPassword", RESET_PAY = "ResetPaymentPassword";

    public static class Feedback {
        public int UserId;
        public String Content;
    }

    /** phone + " " + purpose → the code last sent. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    public final List<Feedback> feedback = new CopyOnWriteArrayList<>();

    public static RegisterApi of(Backend b) {
        return APIS.get(b);
    }

    /** The code last sent to phone for purpose (what the SMS said), or null. */
    public String code(String phone, String purpose) {
        return codes.get(phone + " " + purpose);
    }

    private void send(String phone, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone + " " + purpose, code);
        System.out.println("[SMS] " + phone + " " + purpose + " 验证码：" + code);
    }

    private void check(String phone, String purpose, String code) {
        String sent = code(phone, purpose);
        if (sent == null) {
            throw new Backend.Fail("请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw new Backend.Fail("验证码错误");
        }
    }

    private static User byPhone(Backend b, String phone) {
        return b.users().stream().filter(u -> u.PhoneNumber.equals(phone)).findFirst().orElse(null);
    }

    private static String password(Backend.Req req, String name) {
        String pwd = req.param(name);
        if (pwd == null || pwd.isEmpty()) {
            throw new Backend.Fail("密码不能为空");
        }
        return pwd;
    }

    static void register(Backend b) {
        RegisterApi api = new RegisterApi();
        APIS.put(b, api);
        b.on("/Account/SendCreateAccountPhoneValidationCode", req -> {
            String phone = String.valueOf(req.param("PhoneNumber"));
            if (!phone.matches("1\\d{10}")) {
                throw new Backend.Fail("手机号格式不正确");
            }
            if (byPhone(b, phone) != null) {
                throw new Backend.Fail("该手机号已注册");
            }
            api.send(phone, CREATE);
            return null;
        });
        b.on("/Account/CheckCreateAccountPhoneValidationCode", req -> {
            api.check(req.param("PhoneNumber"), CREATE, req.param("ValidationCode"));
            return null;
        });
        b.on("/Account/CreateAccount", req -> {
            String phone = req.param("PhoneNumber");
            api.check(phone, CREATE, req.param("ValidationCode"));
            if (byPhone(b, phone) != null) {
                throw new Backend.Fail("该手机号已注册");
            }
            User u = new User();
            u.PhoneNumber = phone;
            u.Password = password(req, "Password");
            b.addUser(u);
            u.RmtId = String.valueOf(100000 + u.UserId);
            u.EaseMobPassword = "em" + u.RmtId;
            api.codes.remove(phone + " " + CREATE);
            return null;
        });
        b.on("/Account/SendForgetPasswordPhoneValidationCode", req -> {
            String phone = req.param("PhoneNumber");
            if (byPhone(b, phone) == null) {
                throw new Backend.Fail("该手机号未注册");
            }
            api.send(phone, FORGET);
            return null;
        });
        b.on("/Account/CheckForgetPasswordPhoneValidationCode", req -> {
            api.check(req.param("PhoneNumber"), FORGET, req.param("ValidationCode"));
            return null;
        });
        b.on("/Account/ResetPassword", req -> {
            String phone = req.param("PhoneNumber");
            api.check(phone, FORGET, req.param("ValidationCode"));
            byPhone(b, phone).Password = password(req, "Password");
            api.codes.remove(phone + " " + FORGET);
            return null;
        });
        b.on("/Account/ChangePassword", req -> {
            User u = req.user();
            if (!u.Password.equals(req.param("OldPassword"))) {
                throw new Backend.Fail("原密码错误");
            }
            u.Password = password(req, "NewPassword");
            return null;
        });
        b.on("/Account/SendSetPaymentPasswordValidationCode", req -> {
            api.send(req.user().PhoneNumber, SET_PAY);
            return null;
        });
        b.on("/Account/SendReSetPaymentPasswordValidationCode", req -> {
            api.send(req.user().PhoneNumber, RESET_PAY);
            return null;
        });
        for (String purpose : new String[]{SET_PAY, RESET_PAY}) {
            b.on("/Account/" + purpose, req -> {
                User u = req.user();
                api.check(u.PhoneNumber, purpose, req.param("ValidationCode"));
                u.PaymentPassword = password(req, "PaymentPassword");
                api.codes.remove(u.PhoneNumber + " " + purpose);
                return null;
            });
        }
        b.on("/Account/ChangePaymentPassword", req -> {
            User u = req.user();
            if (u.PaymentPassword.isEmpty() || !u.PaymentPassword.equals(req.param("OldPassword"))) {
                throw new Backend.Fail("原支付密码错误");
            }
            u.PaymentPassword = password(req, "NewPassword");
            return null;
        });
        b.on("/Common/AddUserFeedback", req -> {
            Feedback f = new Feedback();
            f.UserId = req.user().UserId;
            f.Content = req.param("Content");
            if (f.Content == null || f.Content.trim().isEmpty()) {
                throw new Backend.Fail("反馈内容不能为空");
            }
            api.feedback.add(f);
            return null;
        });
    }
}
