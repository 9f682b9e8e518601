// Stand-in for the HyundaiEv API server (it can't be had here): a small working replacement on
// the JDK's HttpServer. Apartments, their households and BLE modules, the residents whom the
// management office has approved and the beacon RSSI come from data.json beside this file; all
// other state (accounts, logins, applications, logs) lives in memory. Every answer is computed
// from that state and the request.
// Alone: mvn -q test-compile exec:java -Dexec.mainClass=apiserver.ApiServer -Dexec.classpathScope=test -Dexec.arguments=8080
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new HashMap<>();   // phoneNumber -> account
    private final Map<String, String> tokens = new HashMap<>();         // authorization -> phoneNumber
    private final List<JSONObject> residents = new ArrayList<>();
    private final Map<String, List<JSONObject>> records = new HashMap<>(); // "phone endpoint" -> bodies
    private final List<String> requests = new ArrayList<>();
    private int nextId = 1;

    public ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray approved = data.getJSONArray("residents");
        for (int i = 0; i < approved.length(); i++) {
            JSONObject resident = approved.getJSONObject(i);
            resident.put("residentId", String.valueOf(nextId++));
            residents.add(resident);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in: " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 요청 "METHOD /Path" 들을 받은 순서대로 돌려줍니다. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** 계정이 endpoint (예: "/SaveDeviceLog") 로 보낸 body 들입니다. */
    public synchronized List<JSONObject> records(String phoneNumber, String endpoint) {
        return new ArrayList<>(records.getOrDefault(phoneNumber + " " + endpoint, new ArrayList<>()));
    }

    public synchronized JSONObject account(String phoneNumber) {
        return accounts.get(phoneNumber);
    }

    /** 로그인을 거친 것처럼 계정을 만들고 새 토큰을 돌려줍니다. */
    public synchronized String signIn(String phoneNumber, String name) throws JSONException {
        accounts.putIfAbsent(phoneNumber, new JSONObject().put("name", name).put("phoneNumber", phoneNumber)
                .put("email", "").put("birth", "").put("sex", ""));
        String token = UUID.randomUUID().toString();
        tokens.put(token, phoneNumber);
        return token;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        int status = 200;
        String response = "";
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String phone = tokens.get(exchange.getRequestHeaders().getFirst("Authorization"));
            if (path.equals("/CreateAccount")) {
                response = signUp(body);
            } else if (path.equals("/Login")) {
                response = login(body);
            } else if (phone == null) {
                status = 401;
            } else {
                response = answer(path, phone, body);
            }
        } catch (RequestError e) {
            status = 400;
            response = "{\"errorCode\":\"" + e.getMessage() + "\"}";
        } catch (JSONException e) {
            status = 400;
            response = "{\"errorCode\":\"E00\"}";
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String signUp(JSONObject body) throws JSONException, RequestError {
        String phone = body.optString("phoneNumber");
        if (body.optString("name").isEmpty() || phone.isEmpty()) throw new RequestError("E00");
        if (accounts.containsKey(phone)) throw new RequestError("E01");
        accounts.put(phone, body);
        return "";
    }

    private String login(JSONObject body) throws JSONException, RequestError {
        String phone = body.optString("phoneNumber");
        if (!accounts.containsKey(phone)) throw new RequestError("E02");
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return new JSONObject().put("authorization", token).toString();
    }

    private String answer(String path, String phone, JSONObject body) throws JSONException, RequestError {
        JSONObject account = accounts.get(phone);
        switch (path) {
            case "/GetAccountInfo":
                return new JSONObject().put("name", account.optString("name")).put("email", account.optString("email"))
                        .put("birth", account.optString("birth")).put("sex", account.optString("sex")).toString();
            case "/UpdateAccountDetails":
                for (String key : new String[]{"imei", "token", "os", "osVersion", "phoneModel", "applicationVersion", "serviceProvider"}) {
                    account.put(key, body.optString(key));
                }
                return "";
            case "/GetResidence":
                return residences(phone).toString();
            case "/GetGates":
                return openableModules(phone).toString();
            case "/UserRssi":
                return new JSONObject().put("beaconRssi", data.getInt("beaconRssi")).toString();
            case "/AddBeaconV2EntranceLog":
            case "/AddEnteranceLog":
            case "/SaveDeviceLog":
                records.computeIfAbsent(phone + " " + path, key -> new ArrayList<>()).add(body);
                return "";
            case "/MakeFamilyApplicationV2":
                return addFamily(phone, body);
            case "/GetBuilding":
                JSONArray list = new JSONArray();
                for (JSONObject apartment : apartments()) {
                    list.put(new JSONObject().put("buildingCode", apartment.getString("buildingCode"))
                            .put("buildingName", apartment.getString("buildingName")));
                }
                return list.toString();
            case "/MakeApplication":
                String buildingCode = body.getString("buildingCode");
                if (!hasHousehold(buildingCode, body.getString("dong"), body.getString("ho"))) throw new RequestError("E02");
                residents.add(resident(phone, "", "", buildingCode, body.getString("dong"), body.getString("ho")));
                return "";
            default:
                throw new RequestError("E00");
        }
    }

    private String addFamily(String phone, JSONObject body) throws JSONException, RequestError {
        String buildingCode = body.getString("buildingCode");
        String dong = body.getString("dong");
        String ho = body.getString("ho");
        if (findApproved(body.getString("phoneNumber"), buildingCode, dong, ho) != null) throw new RequestError("E03");
        if (findApproved(phone, buildingCode, dong, ho) == null) throw new RequestError("E04");
        residents.add(resident(body.getString("phoneNumber"), String.valueOf(nextId++),
                String.format("%08X", (phone + body.getString("phoneNumber")).hashCode()), buildingCode, dong, ho));
        records.computeIfAbsent(phone + " /MakeFamilyApplicationV2", key -> new ArrayList<>()).add(body);
        return "";
    }

    private JSONObject resident(String phone, String residentId, String identifer, String buildingCode,
                                String dong, String ho) throws JSONException {
        return new JSONObject().put("phoneNumber", phone).put("residentId", residentId).put("identifer", identifer)
                .put("buildingCode", buildingCode).put("dong", dong).put("ho", ho);
    }

    private JSONObject findApproved(String phone, String buildingCode, String dong, String ho) throws JSONException {
        for (JSONObject resident : residents) {
            if (resident.getString("phoneNumber").equals(phone) && !resident.getString("residentId").isEmpty()
                    && resident.getString("buildingCode").equals(buildingCode)
                    && resident.getString("dong").equals(dong) && resident.getString("ho").equals(ho)) {
                return resident;
            }
        }
        return null;
    }

    private JSONArray residences(String phone) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject resident : residents) {
            if (resident.getString("phoneNumber").equals(phone)) {
                list.put(new JSONObject().put("residentId", resident.getString("residentId"))
                        .put("buildingCode", resident.getString("buildingCode"))
                        .put("buildingName", apartment(resident.getString("buildingCode")).getString("buildingName"))
                        .put("dong", resident.getString("dong")).put("ho", resident.getString("ho"))
                        .put("identifer", resident.getString("identifer")));
            }
        }
        return list;
    }

    private JSONArray openableModules(String phone) throws JSONException {
        JSONArray list = new JSONArray();
        List<String> buildingCodes = new ArrayList<>();
        for (JSONObject resident : residents) {
            String buildingCode = resident.getString("buildingCode");
            if (resident.getString("phoneNumber").equals(phone) && !resident.getString("residentId").isEmpty()
                    && !buildingCodes.contains(buildingCode)) {
                buildingCodes.add(buildingCode);
                JSONArray modules = apartment(buildingCode).getJSONArray("modules");
                for (int i = 0; i < modules.length(); i++) {
                    list.put(modules.getJSONObject(i));
                }
            }
        }
        return list;
    }

    private List<JSONObject> apartments() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray apartments = data.getJSONArray("apartments");
        for (int i = 0; i < apartments.length(); i++) {
            list.add(apartments.getJSONObject(i));
        }
        return list;
    }

    private JSONObject apartment(String buildingCode) throws JSONException {
        for (JSONObject apartment : apartments()) {
            if (apartment.getString("buildingCode").equals(buildingCode)) return apartment;
        }
        return new JSONObject().put("buildingName", "").put("households", new JSONArray()).put("modules", new JSONArray());
    }

    private boolean hasHousehold(String buildingCode, String dong, String ho) throws JSONException {
        JSONArray households = apartment(buildingCode).getJSONArray("households");
        for (int i = 0; i < households.length(); i++) {
            JSONObject household = households.getJSONObject(i);
            if (household.getString("dong").equals(dong) && household.getString("ho").equals(ho)) return true;
        }
        return false;
    }

    private static class RequestError extends Exception {
        RequestError(String errorCode) {
            super(errorCode);
        }
    }
}
