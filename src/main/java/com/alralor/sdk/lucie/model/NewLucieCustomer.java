/*
 * Holds the details of a Lucie customer to be created, as plain fields with getters and setters.
 * Both constructors set the email, and the three-argument one also sets both names. Every other
 * String field starts null until its setter is called, and defaultUserName starts false. Options
 * such as the welcome email flag are Strings rather than booleans, so the caller supplies the
 * exact text.
 */
package com.alralor.sdk.lucie.model;

/**
 * Customer details sent when a Lucie account is created. The password is kept on the
 * LucieConfiguration, not here.
 */
public class NewLucieCustomer {

    private String firstName;
    private String lastName;
    private String email;
    private String origin;
    private String appType;
    private String subscriptionType;
    /**
     * A String rather than a boolean; its value is whatever text the caller sets.
     */
    private String sendWelcomeEmailFlag;
    private String accountLocation;
    /**
     * No caller sets an order id, so it stays null.
     */
    private String orderId;
    /**
     * Starts false, and it changes only through setDefaultUserName.
     */
    private boolean defaultUserName;

    /**
     * Leaves both names null, so only the email is known until setFirstName and setLastName are
     * called.
     */
    public NewLucieCustomer(String email) {
        this.email = email;
    }

    /**
     * Nothing here checks the three values, so any of them may be null or empty.
     */
    public NewLucieCustomer(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * Replaces the email given to the constructor; its format is not checked.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrigin() {
        return this.origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getAppType() {
        return this.appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getSubscriptionType() {
        return this.subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getSendWelcomeEmailFlag() {
        return this.sendWelcomeEmailFlag;
    }

    public void setSendWelcomeEmailFlag(String sendWelcomeEmailFlag) {
        this.sendWelcomeEmailFlag = sendWelcomeEmailFlag;
    }

    public String getAccountLocation() {
        return this.accountLocation;
    }

    public void setAccountLocation(String accountLocation) {
        this.accountLocation = accountLocation;
    }

    public String getOrderId() {
        return this.orderId;
    }

    /**
     * True when the first and last names are the app's default names rather than the user's.
     */
    public void setDefaultUserName(boolean defaultUserName) {
        this.defaultUserName = defaultUserName;
    }
}
