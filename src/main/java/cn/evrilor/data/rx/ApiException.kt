package cn.evrilor.data.rx

/**
 * A response whose code is not 0: message is the server's info.
 */
class ApiException(message: String?, val code: Int) : RuntimeException(message)
