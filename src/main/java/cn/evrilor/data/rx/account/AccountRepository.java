/*
 * Holds the signed-in account as static calls over SpHelper, with one key constant per value. Only
 * user is cached in a field. Token, lists and selections are read from preferences on each get, so
 * ApiBuild's interceptor sends a newly saved token on its next request. Loading the class reads
 * the stored user, so DataInterface.context must be set before anything touches it.
 */
package cn.evrilor.data.rx.account;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import cn.evrilor.data.SpHelper;
import cn.evrilor.data.rx.baby.TeacherClass;
import cn.evrilor.data.rx.baby.UserBaby;

/**
 * The signed-in account, kept in SharedPreferences through SpHelper: token, account name, user,
 * the parent's babies and selected baby, the teacher's classes and selected class.
 * user is the stored user, held in memory too (null when nobody is signed in).
 */
public class AccountRepository {
    private static final String TOKEN = "token";
    private static final String ACCOUNT = "account";
    private static final String USER = "user";
    private static final String BABY_LIST = "userBabyList";
    private static final String SELECT_CHILD = "userSelectChild";
    private static final String CLASS_LIST = "userClassList";
    private static final String SELECT_CLASS = "userSelectClass";

    /**
     * Filled once at class load. saveUser keeps this field and the stored copy in step, and
     * clearUseData sets both to null.
     */
    public static User user = SpHelper.getData(USER, User.class);

    public static void saveToken(String token) {
        SpHelper.saveData(TOKEN, token);
    }

    public static String getToken() {
        return SpHelper.getData(TOKEN, String.class);
    }

    public static void saveAccount(String account) {
        SpHelper.saveData(ACCOUNT, account);
    }

    public static void saveUser(User value) {
        user = value;
        SpHelper.saveData(USER, value);
    }

    public static User getUser() {
        return user;
    }

    public static boolean isLogin() {
        // Both are required: a token without a user, a user without a token, or an empty token all
        // count as signed out.
        return !TextUtils.isEmpty(getToken()) && user != null;
    }

    public static void clearUseData() {
        // Saving null removes each key. USER is not listed here because saveUser(null) clears both
        // the field and the stored value.
        for (String key : new String[]{TOKEN, ACCOUNT, BABY_LIST, SELECT_CHILD, CLASS_LIST, SELECT_CLASS}) {
            SpHelper.saveData(key, null);
        }
        saveUser(null);
    }

    public static void saveUserBabyList(List<UserBaby> list) {
        SpHelper.saveData(BABY_LIST, list);
    }

    public static List<UserBaby> getUserBabyList() {
        // The TypeToken keeps the element type, so Gson rebuilds UserBaby objects rather than
        // maps.
        return SpHelper.getData(BABY_LIST, new TypeToken<List<UserBaby>>() {}.getType());
    }

    public static void saveUserSelectChild(UserBaby child) {
        SpHelper.saveData(SELECT_CHILD, child);
    }

    public static UserBaby getUserSelectChild() {
        return SpHelper.getData(SELECT_CHILD, UserBaby.class);
    }

    public static void saveUserClassList(List<TeacherClass> list) {
        SpHelper.saveData(CLASS_LIST, list);
    }

    public static List<TeacherClass> getUserClassList() {
        return SpHelper.getData(CLASS_LIST, new TypeToken<List<TeacherClass>>() {}.getType());
    }

    public static void saveUserSelectClass(TeacherClass cls) {
        SpHelper.saveData(SELECT_CLASS, cls);
    }

    public static TeacherClass getUserSelectClass() {
        return SpHelper.getData(SELECT_CLASS, TeacherClass.class);
    }
}
