/*
 * Integer request codes, all distinct, so result and permission callbacks can tell requests apart.
 */
package ralrenix.sasin.mkvocabandroid.constant

const val CAMERA_FOR_QR_PERMISSION_REQUEST_CODE = 234
const val CAMERA_PERMISSION_REQUEST_CODE = 233
const val REQUEST_TAKE_PHOTO = 156
const val REQUEST_GALLERY_PHOTO = 177
const val EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 849
const val ADD_SCHOOL_REQUEST_CODE = 434
const val REQUEST_TTS_ENGINE = 903
