/*
 * Holds one message string that cannot be reassigned; getInstance simply calls the constructor.
 */
package com.valbeto.fhdjdje.model;

public class Message2 {

    public final String message;

    public Message2(String message) {
        this.message = message;
    }

    public static Message2 getInstance(String message){
        return new Message2(message);
    }

}
