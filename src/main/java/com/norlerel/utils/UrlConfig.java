/*
 * Holds the base address that relative API paths are prefixed with.
 */
package com.norlerel.utils;

/**
 * <p>Description:访问接口配置
 * <p>
 */
public class UrlConfig {

    public static String baseUrl="http://app.reader.example/";

}
