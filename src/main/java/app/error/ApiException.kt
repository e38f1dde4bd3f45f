package app.error

/** A failed API call; the message is the server's error text, "HTTP <code>", or "wrong_code" for a rejected car code. */
class ApiException(message: String) : Exception(message)
