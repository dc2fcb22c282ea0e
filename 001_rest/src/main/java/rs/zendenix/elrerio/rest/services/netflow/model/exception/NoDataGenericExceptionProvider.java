/*
 * Maps a NoDataGenericException to a 200 OK response whose body is the exception message, labelled
 * as JSON, so a query with no data is not reported as a server error.
 */
package rs.zendenix.elrerio.rest.services.netflow.model.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

@Provider
public class NoDataGenericExceptionProvider implements ExceptionMapper<NoDataGenericException> {
    @Override
    public Response toResponse(NoDataGenericException exception) {
        return Response.ok().entity(exception.getMessage()).type("application/json").build();
    }

}
