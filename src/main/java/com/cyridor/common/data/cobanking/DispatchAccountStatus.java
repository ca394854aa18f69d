/*
 * Pairs a dispatch bank account snapshot with its funding status, which starts as not_set.
 */
package com.cyridor.common.data.cobanking;

public class DispatchAccountStatus {

    public enum Status {
        not_set,
        ok,
        low_funds,
        overdraw,
        blocked
    }

    public static class Account extends BankAccount {

    }

    public Account account = new Account();
    public Status status = Status.not_set;

}
