/*
 * Supplies one string value used as a server request parameter.
 */
package com.mitevex.humanetcore.interfaces;

public interface IServerRequestParams {
    String getRequestParam();
}
