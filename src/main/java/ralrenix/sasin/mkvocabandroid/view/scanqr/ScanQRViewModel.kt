/*
 * Turns raw QR text into a school and classroom record. The text is Base64-decoded and parsed as
 * JSON with Gson. The record is then checked and posted to a LiveData that the fragment observes.
 * A record that fails the check is posted as null.
 */
package ralrenix.sasin.mkvocabandroid.view.scanqr

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable

import ralrenix.sasin.mkvocabandroid.extention.decodeBase64
import ralrenix.sasin.mkvocabandroid.model.response.ScanQrResponse

class ScanQRViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    private val scanResponse = MutableLiveData<ScanQrResponse>()

    fun scanQR(rawResult: String) {
        Log.d(javaClass.simpleName, "Raw result: $rawResult")
        // If the decoded text is null or blank, nothing is posted.
        if (!rawResult.decodeBase64().isNullOrBlank()) {
            val preResponse =
                Gson().fromJson(rawResult.decodeBase64(), ScanQrResponse::class.java)
            // The check also rules out a null result from fromJson.
            if (preResponse is ScanQrResponse) {
                val registerResponse = validateQr(preResponse)
                Log.d(javaClass.simpleName, "Register info: $registerResponse")
                // postValue delivers the value on the main thread. The value can be null.
                scanResponse.postValue(registerResponse)
            }
        }
    }

    fun getScanResult(): LiveData<ScanQrResponse> {
        return scanResponse
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    private fun validateQr(scanQrResponse: ScanQrResponse): ScanQrResponse? {
        // All four fields are required. A null id fails its `is Int` check, so the whole code is
        // rejected.
        return if (!scanQrResponse.school_name.isNullOrBlank() && !scanQrResponse.sub_class_name.isNullOrBlank()
            && scanQrResponse.school_id is Int && scanQrResponse.user_sub_class_level_id is Int
        ) {
            scanQrResponse
        } else null
    }
}
