/*
 * Builds a Retrofit instance that returns RxJava 2 types, parses JSON with a lenient Gson and
 * sends requests through an OkHttp client with a 10-second connect timeout and a 30-second read
 * timeout. The isUseToken flag picks the headers. With a token, each request carries the api key
 * and the stored user token. Without one, it carries the api key and a form-encoded Content-Type.
 * Each call builds a new Retrofit and OkHttp client. The token is read inside intercept, so every
 * request uses the value stored at the time it is sent.
 */
package ralrenix.sasin.mkvocabandroid.service

import android.content.pm.ApplicationInfo
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import ralrenix.sasin.mkvocabandroid.MKApplication
import ralrenix.sasin.mkvocabandroid.database.SharedPreferences
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitService{
    companion object {

        fun retrofit(isUseToken:Boolean = true):Retrofit {
            val gson = GsonBuilder().setLenient().create()
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(getOkHttpClient(isUseToken))
                    .baseUrl(System.getProperty("vocab.api.url", "https://vocab-api.example/"))
                    .build()

            return  retrofit
        }

        @JvmStatic
        private fun getOkHttpClient(isUseToken:Boolean):OkHttpClient {
            val interceptor = HttpLoggingInterceptor()
            // BODY logs full headers and bodies, including the api key and token, so it is used
            // only in a debuggable build.
            interceptor.level = if (MKApplication.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
                HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            val client = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(interceptor)
                    .addInterceptor(object : okhttp3.Interceptor {
                        override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
                            // Authenticated requests also carry the stored user token
                            val requestBuilder = if(isUseToken) chain.request().newBuilder()
                                    .addHeader("x-api-key", "YOUR_API_KEY")
                                    .addHeader("x-token",SharedPreferences.token)
                            else
                                chain.request().newBuilder()
                                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                                        .addHeader("x-api-key", "YOUR_API_KEY")


                            return chain.proceed(requestBuilder.build())
                        }

                    })
                    .build()

            return client
        }
    }



}
