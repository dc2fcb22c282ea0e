package rs.zendenix.elrerio.rest.services.netflow.model.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * This class is an utility for global exception handling.
 * 
 */
@Provider
public class GenericExceptionProvider implements ExceptionMapper<Throwable> {
    /**
     * A WebApplicationException (unknown path, wrong method, unconvertible parameter) keeps its own
     * response; every other uncaught Throwable becomes a 500 whose body is only the exception
     * message, labelled as JSON.
     */
    @Override
    public Response toResponse(Throwable exception) {
        if (exception instanceof WebApplicationException) {
            return ((WebApplicationException) exception).getResponse();
        }
        return Response.serverError().entity(exception.getMessage()).type("application/json").build();
    }
}
