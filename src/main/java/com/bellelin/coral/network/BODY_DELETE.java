package com.bellelin.coral.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

/**
 * 可携带请求体的DELETE请求注解
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@RestMethod(value = "DELETE", hasBody = true)
public @interface BODY_DELETE {
    /**
     * Specify the URI for the method relative to the base URL. URIs may specify
     * their own query parameters which will always be included in the request.
     * If specified, dynamic {@code Query} parameters will be appended to those
     * specified by {@code value}.
     */
    String value();
}
