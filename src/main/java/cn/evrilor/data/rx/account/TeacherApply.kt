/*
 * Holds one teacher application record: personal details, certificate images, experiences and
 * audit outcome. Every property is nullable, so any absent value is simply null.
 */
package cn.evrilor.data.rx.account

data class TeacherApply(
    val address: String?,
    val auditReason: String?,
    val auditStatus: Int?,
    val auditTime: String?,
    val birthday: String?,
    val education: String?,
    val educationCertificateImage: String?,
    val educationCertificateImageFull: String?,
    val englishCertificateImage: String?,
    val englishCertificateImageFull: String?,
    val experiences: List<Experiences>?,
    val gender: Int?,
    val id: Int?,
    val mobile: String?,
    val name: String?,
    val nationality: String?,
    val userId: Int?
)
