/*
 * Builds one shared Retrofit client lazily and exposes three endpoints as RxJava2 Observables of
 * the raw response text. They are a GET of any URL and two form-encoded POSTs, login and push-ID
 * update, whose field names are fixed by the annotations.
 */
package app.quavivia.requestHandler;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class ApiUtils {

	public interface APIService {

		@GET
		Observable<String> getCUrl(@Url String url);

		@FormUrlEncoded
		@POST
		Observable<String> login(@Url String url, @Field("username") String userName, @Field("password") String password, @Field("udid") String udid, @Field("reseller_id") int resellerId, @Field("reseller_level") int resellerLevel);

		@FormUrlEncoded
		@POST
		Observable<String> updatePushID(@Url String url, @Field("push_id") String pushId, @Field("udid") String udid);
	}

	private static APIService apiService;

	//each call names its whole url
	public static APIService getAPIService() {
		if (apiService == null) {
			// Retrofit needs a base URL to build, but every method passes an absolute @Url, which
			// replaces it.
			apiService = new Retrofit.Builder().baseUrl("http://localhost/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.build().create(APIService.class);
		}
		return apiService;
	}
}
