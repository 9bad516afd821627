package com.sydedex.retrofit;

import com.sydedex.model.knowledgebase.KnowledgeBaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The chat SDK's server calls. */
public interface ApiInterface {

    /**
     * The knowledge base: with no filter its categories and loose articles; with category_id that
     * category's sections and articles; with article_id that one article; search_text narrows each.
     */
    @FormUrlEncoded
    @POST("api/knowledgebase/getKnowledgeBaseData")
    Call<KnowledgeBaseResponse> getKnowledgeBaseData(@FieldMap Map<String, String> map);
}
