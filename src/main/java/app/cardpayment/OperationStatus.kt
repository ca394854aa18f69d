package app.cardpayment

enum class OperationStatus {

    Ok, Timeout, Canceled, GeneralError;

}
