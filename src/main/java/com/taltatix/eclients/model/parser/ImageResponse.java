/*
 * Carries the contract code given at construction next to the JSON. The JSON stays unset until a
 * setter fills it.
 */
package com.taltatix.eclients.model.parser;

public class ImageResponse extends BaseResponse {
    private String contractCode;

    public ImageResponse(String contract) {
        contractCode = contract;
    }

    public String contractCode() {
        return contractCode;
    }

}
