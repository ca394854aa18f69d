package app.cardpayment

class PublicName(val publicName: String?)
