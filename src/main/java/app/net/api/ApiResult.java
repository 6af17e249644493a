package app.net.api;

/** A server call's answer: the data on success, else the server's error message. */
public class ApiResult<T> {
    public boolean success;
    public T data;
    public String errorMessage;
}
