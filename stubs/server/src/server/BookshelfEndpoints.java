/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import java.util.Map;

final class BookshelfEndpoints {

    private BookshelfEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
    }
}
