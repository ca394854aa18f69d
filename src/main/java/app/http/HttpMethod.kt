package app.http

enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH,
    HEAD;

    /** The method as HttpURLConnection takes it. */
    val value: String
        get() = name
}
