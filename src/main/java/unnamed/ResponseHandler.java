package unnamed;

/** Turns an HTTP response of one content type into a page. */
public interface ResponseHandler {
    PageResponse loadResponse(HttpResponse response);
}
