package com.bellelin.coral.model;

/**
 * Adds no fields of its own to CoralBase.
 */
public class CoralUpdateAvatar extends CoralBase{
    /**
     * {
     "code":0,
     "error":"",
     "status":true,
     "requestId":"09d57572bac64716b9f7811e4ccb50c7",
     "data":true
     }
     */
}
