/*
 * Reflection helpers get a runtime class name and read a property by its name, and the rest wrap
 * files, strings and ints in OkHttp request bodies, including a multipart form part for file
 * uploads.
 */
package ralrenix.sasin.mkvocabandroid.extention

import java.io.File
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

fun <T : Any> T.getTAG(): String = this::class.java.simpleName.toString()

fun <T : KClass<T>> declaredMember(aClass: T): List<String> {
    return aClass.declaredMemberProperties.map { it.name }
}

/**
 * first throws NoSuchElementException when no declared property has that name, and the cast to R
 * is unchecked, so a wrong type fails only where the caller uses the value.
 */
fun <R> readProperty(instance: Any = String, propertyName: String): R {
    @Suppress("UNCHECKED_CAST")
    return (instance::class.declaredMemberProperties.first { it.name == propertyName } as KProperty1<Any, *>).get(instance) as R
}

fun File.toRequestBody(mediaType: String? = "image/*"): RequestBody {
    return RequestBody.create(
        MediaType.parse(mediaType!!), this
    )
}

fun String.toRequestBody(mediaType: String? = "text/plain"): RequestBody {
    return RequestBody.create(MediaType.parse(mediaType!!), this)
}

fun File.filePathToMultipartRequestBody(file: File = this): MultipartBody.Part {
    val requestFile = RequestBody.create(
        MediaType.parse("multipart/form-data"), file
    )
    // The part goes under the form field avatar, with the file's own name as its filename.
    return MultipartBody.Part.createFormData("avatar", file.name, requestFile)
}

fun Int.toRequestBody(mediaType: String? = "text/plain"): RequestBody {
    return RequestBody.create(MediaType.parse(mediaType!!), this.toString())
}
