/*
 * Lists two account kinds, each tagged with a short code string.
 */
package app.auth.account;

public enum AccountType {
    MicrosoftAccount("MSA"),
    ActiveDirectory("AAD");

    AccountType(String... codes) {
    }
}
