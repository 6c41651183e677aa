// Stand-in for the FN SDK host (not served by any registry): the logged-in user handed to the game.
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNUser {
    public String uid;
    public String name;
    /** Channel login data as JSON text. */
    public String ext;
}
