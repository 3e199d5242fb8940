package com.privero.tradelock.UserInterface.Control;

/**
 * Plain holder for one keypad OTP user type. Id equals its list position in
 * KeypadOtpSelectFragment, and StartDate is formatted dd.MM.yyyy.
 */
class KeypadOtpUser {

    int Id;
    String Label;
    boolean isMulti;
    String StartDate;

    /**
     * This constructor creates a new Keypad OTP User and assigns the given values.
     * @param Id The id of the keypad otp user.
     * @param Label The label of the keypad otp user.
     * @param isMulti The is multi variable of the keypad otp user.
     * @param StartDate The start date of the keypad otp user.
     */
    public KeypadOtpUser(int Id, String Label, boolean isMulti, String StartDate) {
        this.Id = Id;
        this.Label = Label;
        this.isMulti = isMulti;
        this.StartDate = StartDate;
    }

}
