/*
 * Declares Retrofit calls that upload a file for conversion as a single multipart part, then
 * start, update and stop a presentation of it in a conference. The three presentation calls share
 * FilePresentationId as their body, and its constructors fill only the fields a given step needs.
 */
package com.calvofen.sdk.network.endpoints;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface IRestApiFilePresentation {
    @Multipart
    @POST("v1/files/convert")
    Call<ResponseBody> convertFile(@Part MultipartBody.Part file);

    /**
     * The leading slash makes these paths resolve from the host root, unlike convertFile, so any
     * path segment in the base URL is dropped.
     */
    @POST("/v1/conferences/{conferenceId}/filepresentation/start")
    Call<ResponseBody> startFilePresentation(@Path("conferenceId") String conferenceId, @Body FilePresentationId body);

    @POST("/v1/conferences/{conferenceId}/filepresentation/update")
    Call<ResponseBody> updateFilePresentation(@Path("conferenceId") String conferenceId, @Body FilePresentationId body);

    @POST("/v1/conferences/{conferenceId}/filepresentation/stop")
    Call<ResponseBody> stopFilePresentation(@Path("conferenceId") String conferenceId, @Body FilePresentationId body);

    class FilePresentationId {
        public String fileId;
        public String title;
        public int position;
        public int imageCount;

        private FilePresentationId() {

        }

        public FilePresentationId(String fileId) {
            this.fileId = fileId;
        }

        public FilePresentationId(String fileId, String title, int position, int imageCount) {
            this.fileId = fileId;
            this.title = title;
            this.position = position;
            this.imageCount = imageCount;
        }

        /**
         * Fields left unset keep Java defaults: (id, 3) sends position 3 with a null title and an
         * imageCount of 0.
         */
        public FilePresentationId(String fileId, int position) {
            this(fileId);
            this.position = position;
        }
    }
}
