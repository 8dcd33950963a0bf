package cn.evrilor.base.util

/**
 * Input checks for the account screens.
 */
object RegexUtils {

    private val DIGITS = Regex("\\d+")

    // Mainland mobile numbers: 11 digits, 1 followed by 3-9.
    private val MOBILE = Regex("1[3-9]\\d{9}")

    /**
     * True when text is non-empty and made of digits only.
     */
    fun checkDigit(text: String): Boolean = DIGITS.matches(text)

    fun checkMobile(phone: String): Boolean = MOBILE.matches(phone)
}
