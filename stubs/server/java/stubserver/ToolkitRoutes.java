// Stand-in server (stubs/server): the toolkit's company car orders, made by scanning a driver's company car QR code.
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * POST v3/companyCar/{driverUserId}/save: the scanned car order (customId, remark = car number, city, fromPlace,
 * toPlace, companyId) is kept with its driver and the scanning user; a code scanned before (same driver and
 * customId) is refused with 2015. Data: toolkitCarOrders.json.
 */
final class ToolkitRoutes {

    private ToolkitRoutes() {
    }

    static void register(StubServer server) {
        server.userRoute("POST", "/v3/companyCar/([^/]+)/save", (req, user) -> {
            JsonObject order = req.jsonObject();
            synchronized (server.store) {
                for (JsonObject kept : Store.where(server.store.array("toolkitCarOrders"), "driverUserId", req.path(1))) {
                    if (kept.get("customId").equals(order.get("customId"))) {
                        return fail(2015, "该派车单已扫描");
                    }
                }
                order.addProperty("carOrderId", server.store.newId("CAR"));
                order.addProperty("driverUserId", req.path(1));
                order.add("userId", user.get("userId"));
                server.store.array("toolkitCarOrders").add(order);
                return ok(order);
            }
        });
    }
}
