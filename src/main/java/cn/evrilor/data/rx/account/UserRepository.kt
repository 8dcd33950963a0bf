/*
 * Wraps the user-account calls of UserAPi.getInstance() in Singles, choosing threads and turning a
 * response whose code is not 0 into an error, so subscribers get either the response envelope or
 * onError. Most methods either add subscribeOn(io), a code check and observeOn(main) themselves,
 * or hand both jobs to NetworkScheduler.compose(). Signing in is a chain: login() stores the token
 * and account name through AccountRepository, then calls currentUser(), which stores the fetched
 * user. The QQ and WeChat login and bind methods end by passing the returned credentials to
 * login(). Every method sits in the companion object, so callers use it on the class with no
 * instance.
 */
package cn.evrilor.data.rx.account

import android.text.TextUtils
import cn.evrilor.base.util.MD5Util
import cn.evrilor.data.rx.ApiException
import cn.evrilor.data.rx.NetworkScheduler
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserRepository {

    companion object {

        /**
         * Looks up a user by itac and phone. The map turns a non-zero code into an Exception
         * carrying info, and otherwise passes the response on unchanged.
         */
        fun getUserByPhone(itac: String, phone: String): Single<ApiResponseBean<User>>? {
            return UserAPi.getInstance().findUserByPhone(itac, phone)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.code != 0) throw Exception(it.info)
                    it.data?.let {
                    }
                    it
                }
        }

        /**
         * Sends a SendSMSCode built from itac and phone. The code check runs after observeOn, so a
         * thrown Exception with the server's info reaches the subscriber on the main thread.
         */
        fun sendSMSCode(itac: String, phone: String): Single<ApiResponseBean<SMSCodeResponse>>? {
            return UserAPi.getInstance().sendSMSCode(SendSMSCode(itac, phone))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.code != 0) throw Exception(it.info)
                    it
                }
        }

        fun register(register: Register): Single<ApiResponseBean<User>>? {

            // Replaces the password inside the caller's Register with its MD5Util.md5 value before
            // sending, so the object passed in is changed. If userApiPost is null, the safe call
            // skips the whole assignment.
            register.userApiPost?.password = MD5Util.md5(register.userApiPost?.password)

            // Success checking and scheduling are left to NetworkScheduler.compose(), unlike the
            // hand-written map used by resetPassword.
            return UserAPi.getInstance().register(register)
                .compose(NetworkScheduler.compose())

        }

        fun resetPassword(request: ResetPasword): Single<ApiResponseBean<User>>? {

            return UserAPi.getInstance().resetPassword(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Any code other than 0, negative ones included, becomes an Exception whose
                    // message is the server's info text.
                    if (it.code != 0) {
                        throw Exception(it.info)
                    }
                    it
                }

        }

        fun changePassword(request: ChangePassword): Single<ApiResponseBean<User>>? {

            return UserAPi.getInstance().changePassword(request)
                .compose(NetworkScheduler.compose())

        }

        fun login(username: String, password: String): Single<ApiResponseBean<User>>? {

            // The third argument is the fixed string "password", sent with every call.
            return UserAPi.getInstance().login(username, password, "password")
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // A null or empty accessToken ends the chain with an error before
                    // currentUser() is requested.
                    if (TextUtils.isEmpty(it.accessToken)) {
                        throw Exception("登录失败")
                    }

                    // Token and account name are saved before currentUser() is subscribed, and
                    // they stay saved even if that follow-up request fails.
                    AccountRepository.saveToken(it.accessToken)
                    AccountRepository.saveAccount(username)

                    currentUser()
                }
                .map {
                    // currentUser() has already saved the user after its own code check. This
                    // second save runs only when isSuccess holds and data is not null.
                    if (it.isSuccess && it.data != null) {
                        AccountRepository.saveUser(it.data)
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())


        }

        fun checkCode(phone: String, code: String): Single<ApiResponseBean<User>>? {

            // The API method takes code first and phone second, the reverse of this method's
            // parameters.
            return UserAPi.getInstance().checkCode(code, phone)
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.code != 0) throw Exception(it.info)
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
        }

        fun currentUser(): Single<ApiResponseBean<User>> {

            // The map runs after the composed scheduling, so AccountRepository.saveUser receives
            // it.data for every response whose code is 0.
            return UserAPi.getInstance().currentUser()
                .compose(NetworkScheduler.compose())
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.code != 0) throw Exception(it.info)
                    AccountRepository.saveUser(it.data)
                    it
                }
        }

        /**
         * page and size pass straight to the API. The list envelope gets the same non-zero-code
         * check as the single-item calls.
         */
        fun getInviteUserList(page: Int, size: Int): Single<ApiResponseListBean<User>> {

            return UserAPi.getInstance().getInviteUserList(page, size)
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.code != 0) throw Exception(it.info)
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
        }

        fun updateUser(update: UserApiPatch): Single<ApiResponseBean<User>>? {

            return UserAPi.getInstance().updateUser(update)
                .compose(NetworkScheduler.compose())
        }

        /**
         * Reads the user's Amount with the same io, code-check and main-thread pattern as
         * loadWithdrawConfig below.
         */
        fun loadUserAmount(): Single<ApiResponseBean<Amount>> {
            return UserAPi.getInstance().loadUserAmount()
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.code != 0) throw Exception(it.info)
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
        }

        fun loadWithdrawConfig(): Single<ApiResponseBean<WithdrawConfig>> {
            return UserAPi.getInstance().loadWithdrawConfig()
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.code != 0) throw Exception(it.info)
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * The code check follows observeOn here, so a failure is raised on the main thread.
         */
        fun withdraw(request: WithdrawRequest): Single<ApiResponseBean<WithdrawRecord>> {
            return UserAPi.getInstance().withdraw(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.code != 0) throw Exception(it.info)
                    it
                }
        }

        fun qqLogin(request: QQLogin): Single<ApiResponseBean<User>> {
            return UserAPi.getInstance().qqLogin(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // The code and flag checks run on the main thread because observeOn comes
                    // before flatMap. The nested login() subscribes on io again.
                    if (it.code != 0) throw Exception(it.info)

                    // A registeredUserFlag that is false or null fails with ApiException code
                    // -100, which callers can tell apart from the plain Exception used for a
                    // non-zero code.
                    if (it.data.registeredUserFlag != true) {
                        throw ApiException("未绑定账号", -100)
                    }

                    // Sign in with the credentials returned for the third-party account
                    val username = it.data.loginCert?.userName ?: ""
                    // A missing loginCert yields empty strings, which go to login() unchanged.
                    val password = it.data.loginCert?.weakPassword ?: ""

                    login(username, password)
                }
        }

        fun qqBind(request: QQBindRequest): Single<ApiResponseBean<User>> {
            return UserAPi.getInstance().qqBind(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Unlike qqLogin, this makes no registeredUserFlag check: a successful bind
                    // goes straight to login() with the returned credentials.
                    if (it.code != 0) throw Exception(it.info)

                    val username = it.data.loginCert?.userName ?: ""
                    val password = it.data.loginCert?.weakPassword ?: ""

                    login(username, password)
                }
        }

        /**
         * Takes the same QQLogin request type as qqLogin and follows the same steps against the
         * wxLogin endpoint, including the -100 ApiException when the account is not registered.
         */
        fun wxLogin(request: QQLogin): Single<ApiResponseBean<User>> {
            return UserAPi.getInstance().wxLogin(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    if (it.code != 0) throw Exception(it.info)

                    if (it.data.registeredUserFlag != true) {
                        throw ApiException("未绑定账号", -100)
                    }

                    val username = it.data.loginCert?.userName ?: ""
                    val password = it.data.loginCert?.weakPassword ?: ""

                    login(username, password)
                }
        }

        /**
         * Same shape as qqBind, sending a QQBindRequest to the wxBind endpoint and then signing in
         * with the returned loginCert.
         */
        fun wxBind(request: QQBindRequest): Single<ApiResponseBean<User>> {
            return UserAPi.getInstance().wxBind(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    if (it.code != 0) throw Exception(it.info)

                    val username = it.data.loginCert?.userName ?: ""
                    val password = it.data.loginCert?.weakPassword ?: ""

                    login(username, password)
                }
        }

        /**
         * This call and the unbind and bind-by-token calls below do no checking of their own. They
         * rely on NetworkScheduler.compose() for scheduling and any error handling.
         */
        fun findUserBindThridList(): Single<ApiResponseBean<UserBindThirdList>> {
            return UserAPi.getInstance().findUserBindThridList()
                .compose(NetworkScheduler.compose())
        }

        /**
         * bindId selects the WeChat binding to remove. deleteBindQQThird takes the same Int form
         * for QQ.
         */
        fun deleteBindWxThird(bindId:Int): Single<ApiResponseBean<ThirdLoginResult>> {
            return UserAPi.getInstance().deleteBindWxThird(bindId)
                .compose(NetworkScheduler.compose())
        }

        fun deleteBindQQThird(bindId:Int): Single<ApiResponseBean<ThirdLoginResult>> {
            return UserAPi.getInstance().deleteBindQQThird(bindId)
                .compose(NetworkScheduler.compose())
        }

        fun requestBindWxThird(request: BindThridByTokenRequest): Single<ApiResponseBean<ThirdLoginResult>> {
            return UserAPi.getInstance().requestBindWxThird(request)
                .compose(NetworkScheduler.compose())
        }

        fun requestBindQQThird(request: BindThridByTokenRequest): Single<ApiResponseBean<ThirdLoginResult>> {
            return UserAPi.getInstance().requestBindQQThird(request)
                .compose(NetworkScheduler.compose())
        }

    }

}
