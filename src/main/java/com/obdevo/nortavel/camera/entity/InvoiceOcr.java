/*
 * Serializable bean for one invoice recognition result: user id, record id, creation time, invoice
 * code, number and kind, source, url, and whether validation passed along with its description.
 * Every setter stores its value as given, with no parsing or checks, and toString lists every
 * field.
 */
package com.obdevo.nortavel.camera.entity;

import java.io.Serializable;

/*******
 * 发票识别的实体对象
 */
public class InvoiceOcr implements Serializable {

    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 7387310783024374239L;

    private String userId;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String createdAt;
    private String codeV2;
    private String numberV2;
    private String kindV2;
    /**
     * A primitive, so it reads false until setValidation is called.
     */
    private boolean validation;
    private String validationDesc;
    private String source;
    private String id;
    private String url;

    public String getCodeV2() {
        return codeV2;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getKindV2() {
        return kindV2;
    }

    public String getNumberV2() {
        return numberV2;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getValidation() {
        return validation;
    }

    public String getValidationDesc() {
        return validationDesc;
    }

    public void setCodeV2(String codeV2) {
        this.codeV2 = codeV2;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKindV2(String kindV2) {
        this.kindV2 = kindV2;
    }

    public void setNumberV2(String numberV2) {
        this.numberV2 = numberV2;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValidation(boolean validation) {
        this.validation = validation;
    }

    public void setValidationDesc(String validationDesc) {
        this.validationDesc = validationDesc;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and null ones print as null inside them;
        // validation prints unquoted.
        return "InvoiceOcr{" +
                "userId='" + userId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", codeV2='" + codeV2 + '\'' +
                ", numberV2='" + numberV2 + '\'' +
                ", kindV2='" + kindV2 + '\'' +
                ", validation=" + validation +
                ", validationDesc='" + validationDesc + '\'' +
                ", source='" + source + '\'' +
                ", id='" + id + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
