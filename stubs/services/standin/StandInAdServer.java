/*
 * Serves the instantiation, tracking and diagnostics paths from one JDK HttpServer on an ephemeral
 * loopback port, answering from a JSON document read once at start. Each request body is decoded
 * by path, recorded as one line under the object's lock, and answered. An unreadable proto or a
 * missing JSON field gives 400, and an unknown path, game or ad unit gives 404. Header-bidding
 * line items are sent only for networks whose token came with the request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ad server, which is not part of this project: the instantiation, tracking and
 * diagnostics endpoints on a local port. It decodes the SDK's protobuf requests, answers
 * initialization with the game's adapter classes and a configuration request with the game's
 * requested ad unit, both from a small data file (ad-units.json beside this folder) that holds each
 * game under its id, and records every request, tracking event and diagnostic event it receives.
 * An unknown game or ad unit gets a 404.
 */
public final class StandInAdServer implements AutoCloseable {
    private final HttpServer server;
    private final JSONObject data;
    private final List<String> received = new ArrayList<>();

    private StandInAdServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInAdServer start(Path dataFile) throws IOException, JSONException {
        return new StandInAdServer(new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
    }

    /**
     * The base URL of all three endpoints.
     */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /**
     * What was received so far, one line each, in the order it came.
     */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private synchronized void record(String line) {
        received.add(line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] reply = new byte[0];
        int status = 200;
        try {
            switch (path) {
                case "/v1/initialize":
                    Sdk.InitializationRequest initialization = Sdk.InitializationRequest.parseFrom(body);
                    record("initialize: game " + initialization.getAppId() + ", session " + initialization.getSessionId());
                    JSONObject game = data.optJSONObject(initialization.getAppId());
                    if (game == null) {
                        status = 404;
                    } else {
                        reply = initializationResponse(game).toByteArray();
                    }
                    break;
                case "/v1/waterfall":
                    Sdk.ConfigurationRequest request = Sdk.ConfigurationRequest.parseFrom(body);
                    record("configuration: game " + request.getAppId() + ", ad unit " + request.getAdUnitId() + ", "
                            + request.getAdapterConfigsCount() + " header-bidding token(s)");
                    JSONObject gameOfRequest = data.optJSONObject(request.getAppId());
                    JSONObject adUnit = gameOfRequest == null ? null
                            : gameOfRequest.getJSONObject("adUnits").optJSONObject(request.getAdUnitId());
                    if (adUnit == null) {
                        status = 404;
                    } else {
                        reply = configurationResponse(request, adUnit).toByteArray();
                    }
                    break;
                case "/api/v2/diagnostic":
                    DiagnosticsEvent event = DiagnosticsEvent.parseFrom(body);
                    record("diagnostic: " + event.getEventType() + " " + event.getStringValuesMap());
                    break;
                case "/api/v2/tracking":
                    record("tracking: " + new String(body, StandardCharsets.UTF_8));
                    break;
                default:
                    status = 404;
            }
        } catch (IOException | JSONException e) {
            record("refused " + path + ": " + e);
            status = 400;
        }
        // A length of -1 tells HttpServer there is no body, so errors and the tracking and
        // diagnostic replies are sent empty.
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Sdk.InitializationResponse initializationResponse(JSONObject game) throws JSONException {
        Sdk.InitializationResponse.Builder response = Sdk.InitializationResponse.newBuilder();
        JSONArray classes = game.getJSONArray("adapterClasses");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject adapterClass = classes.getJSONObject(i);
            response.addAdapterClasses(Sdk.InitializationResponse.AdapterClass.newBuilder()
                    .setAdnetworkName(Enums.AdNetworkName.valueOf(adapterClass.getString("network")))
                    .setUsageType(Enums.UsageType.valueOf(adapterClass.getString("usageType"))));
        }
        return response.build();
    }

    /**
     * The ad unit's line items; a header-bidding one only when the request carries a token from its
     * network.
     */
    private static Sdk.ConfigurationResponse configurationResponse(Sdk.ConfigurationRequest request, JSONObject adUnit)
            throws JSONException {
        Set<Enums.AdNetworkName> bidders = new HashSet<>();
        request.getAdapterConfigsList().forEach(token -> bidders.add(token.getAdnetworkName()));
        Sdk.ConfigurationResponse.Builder response = Sdk.ConfigurationResponse.newBuilder()
                .setAdUnit(Sdk.ConfigurationResponse.AdUnit.newBuilder()
                        .setAdUnitId(request.getAdUnitId())
                        .setAdUnitFormat(Enums.AdUnitFormat.valueOf(adUnit.getString("format")))
                        .setRefreshIntervalMillis(adUnit.optLong("refreshIntervalMillis")));
        JSONArray lineItems = adUnit.getJSONArray("lineItems");
        for (int i = 0; i < lineItems.length(); i++) {
            JSONObject lineItem = lineItems.getJSONObject(i);
            Enums.AdNetworkName network = Enums.AdNetworkName.valueOf(lineItem.getString("network"));
            Enums.UsageType usageType = Enums.UsageType.valueOf(lineItem.getString("usageType"));
            if (usageType == Enums.UsageType.HEADER_BIDDER && !bidders.contains(network)) {
                continue;
            }
            Sdk.ConfigurationResponse.LineItem.Builder item = Sdk.ConfigurationResponse.LineItem.newBuilder()
                    .setId(lineItem.getString("id"))
                    .setAdnetworkName(network)
                    .setUsageType(usageType);
            JSONObject parameters = lineItem.getJSONObject("parameters");
            for (Iterator<String> names = parameters.keys(); names.hasNext(); ) {
                String name = names.next();
                item.putParameters(name, parameters.getString(name));
            }
            response.addLineItems(item);
        }
        return response.build();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
