package com.privero.tradelock.Communication;

/*
* Told of the lock link's events by CommunicationManager, always on the main thread.
* */
public interface ICommunicationObserver
{
    void onConnected();
    void onDisconnected();
    void onDataReceived(byte[] data);
}
