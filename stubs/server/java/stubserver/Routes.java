// Stand-in server (stubs/server): the list of the route classes, one an area.
package stubserver;

/**
 * Every area's paths; an area adds its class here.
 */
final class Routes {

    private Routes() {
    }

    static void registerAll(StubServer server) {
        UserRoutes.register(server);
        CompanyRoutes.register(server);
        AccountRoutes.register(server);
        ApplyRoutes.register(server);
        MainRoutes.register(server);
        OrderRoutes.register(server);
        ReimburseRoutes.register(server);
        BookingRoutes.register(server);
        PlaneTrainRoutes.register(server);
        TravellerRoutes.register(server);
        ToolkitRoutes.register(server);
    }
}
