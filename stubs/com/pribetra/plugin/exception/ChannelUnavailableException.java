// Stand-in for the pay plugin's ChannelUnavailableException: no channel id could be read.
package com.pribetra.plugin.exception;

public class ChannelUnavailableException extends Exception {
    public ChannelUnavailableException() {
        super("channel id unavailable");
    }
}
