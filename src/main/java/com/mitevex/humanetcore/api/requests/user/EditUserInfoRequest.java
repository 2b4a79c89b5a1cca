/*
 * Sends profile edits to the user service's editUserInfo endpoint. The caller supplies a ready
 * argument map, which the static userInfoToArgsMap can build from a UserInfo. The request only
 * logs that map and returns the server's base response.
 */
package com.mitevex.humanetcore.api.requests.user;

import android.text.TextUtils;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.model.UserInfo;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EditUserInfoRequest extends RetrofitSpiceRequest<BaseResponse, UserApiSet> {

    private UserInfo mUserInfo;
    private ArgsMap mArgsMap;

    public EditUserInfoRequest(ArgsMap argsMap) {
        super(BaseResponse.class, UserApiSet.class);
        mArgsMap = argsMap;
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        Log.i("API: EditUserInfo", mArgsMap.toString());
        return getService().editUserInfo(App.API_APP_NAME, mArgsMap);
    }

    /**
     * Converts a UserInfo into request parameters. First name, language, country, city, gender and
     * birth date are always sent; the other fields are added only when present. Patronymic and
     * last name count as present when non-empty, and the choice fields when non-null. Each choice
     * field is sent as its getRequestParam() value, except profession, which goes in as is under
     * "craft".
     */
    public static ArgsMap userInfoToArgsMap(UserInfo userInfo) {
        ArgsMap argsMap = new ArgsMap(true);
        argsMap.put("first_name", userInfo.getFName());
        if (!TextUtils.isEmpty(userInfo.getPatronymic())) {
            argsMap.put("patronymic", userInfo.getPatronymic());
        }
        if (!TextUtils.isEmpty(userInfo.getLName())) {
            argsMap.put("last_name", userInfo.getLName());
        }

        // An avatar beginning with "file" is not sent, so a local file URI never reaches "photo".
        // The avatar must be non-null here, or startsWith throws.
        if (!userInfo.getAvatar().startsWith("file")) {
            argsMap.put("photo", userInfo.getAvatar());
        }

        // Language must be non-null, since getRequestParam() is called on it without a check.
        argsMap.put("lang", userInfo.getLanguage().getRequestParam());

        argsMap.put("id_country", userInfo.getCountryId());
        argsMap.put("id_city", userInfo.getCityId());

        argsMap.put("gender", userInfo.getGender());
        argsMap.put("birth_date", userInfo.getBirthDate());

        if (userInfo.getDegree() != null) {
            argsMap.put("degree", userInfo.getDegree().getRequestParam());
        }

        if (userInfo.getJobType() != null) {
            argsMap.put("job", userInfo.getJobType().getRequestParam());
        }

        if (userInfo.getHobbie() != null) {
            argsMap.put("hobbie", userInfo.getHobbie().getRequestParam());
        }

        if (userInfo.getSport() != null) {
            argsMap.put("sport", userInfo.getSport().getRequestParam());
        }

        if (userInfo.getPet() != null) {
            argsMap.put("pets", userInfo.getPet().getRequestParam());
        }
        if (userInfo.getInterest() != null) {
            argsMap.put("interest", userInfo.getInterest().getRequestParam());
        }
        if (userInfo.getReligion() != null) {
            argsMap.put("religion", userInfo.getReligion().getRequestParam());
        }

        // Profession is put as the object itself, not as a request-param value.
        if (userInfo.getProfession() != null) {
            argsMap.put("craft", userInfo.getProfession());
        }

        if (userInfo.getGames() != null) {
            argsMap.put("game", userInfo.getGames().getRequestParam());
        }

        if (userInfo.getNonGame() != null) {
            argsMap.put("non_game", userInfo.getNonGame().getRequestParam());
        }

        if (userInfo.getExtreme() != null) {
            argsMap.put("extreme", userInfo.getExtreme().getRequestParam());
        }

        if (userInfo.getVirtual() != null) {
            argsMap.put("virtual", userInfo.getVirtual().getRequestParam());
        }

        if (userInfo.getHowILook() != null) {
            argsMap.put("how_i_look", userInfo.getHowILook().getRequestParam());
        }

        if (userInfo.getPartGames() != null) {
            argsMap.put("part_games", userInfo.getPartGames().getRequestParam());
        }

        // The widget flag is sent as 1 when set and otherwise omitted, never sent as 0.
        if(userInfo.isWidget()) {
            argsMap.put("widget", 1);
        }

        return argsMap;
    }
}
