// Stand-in for the ALCT SDK: no valid token is stored.
package com.beltara.mdp.exception;

public class UnauthorizedException extends Exception {
    public UnauthorizedException() {
        super("unauthorized");
    }
}
