/*
 * Part of the stand-in vendor IoT cloud: an error answer, sent as {"code":code,"msg":msg,"data":null}.
 */
package com.velrivik.stub.cloud;

final class CloudError extends RuntimeException {
    final int code;

    CloudError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
