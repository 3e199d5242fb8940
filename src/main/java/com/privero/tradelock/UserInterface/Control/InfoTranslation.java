/*
 * Holds a named group of text lines: a name with its content array.
 */
package com.privero.tradelock.UserInterface.Control;

class InfoTranslation {
    String Name;
    String[] Content;

    public InfoTranslation(String name, String[] content){
        Name = name;
        Content = content;
    }
}
