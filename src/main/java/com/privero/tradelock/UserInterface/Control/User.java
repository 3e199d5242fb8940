package com.privero.tradelock.UserInterface.Control;

/**
 * One user stored on a lock: its id and number there, its type and its label.
 */
public class User {

    private int Id;
    private int Numb;
    private int Type;
    private String Label;

    public User(int id, int numb, int type, String label) {
        Id = id;
        Numb = numb;
        Type = type;
        Label = label;
    }

    public int getId() { return Id; }
    public int getNumb() { return Numb; }
    public int getType() { return Type; }
    public String getLabel() { return Label; }
}
