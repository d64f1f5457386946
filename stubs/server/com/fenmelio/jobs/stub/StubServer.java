// Stand-in for the app's web server, which can't be had: a small HTTP server on 127.0.0.1 that answers
// the paths the app calls (by the last path segment, whatever the host) from its own state, seeded from
// stubs/server/data.json. start() also points every https URL opened in this JVM at it.
package com.fenmelio.jobs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {

    static final String INVALID = "Token is invalid.";
    static final DateTimeFormatter JOB_DATE = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    static final Set<String> USER_PATHS = Set.of("savejob", "getsavejoblist", "deletesavedjob", "applyjob",
            "getapplyjoblist", "getAlertList", "saveAlert", "updateAlert", "deleteAlert", "getDesignationList",
            "viewprofile", "savecoverletter", "getskillslist", "updateSkills", "getcourselist", "addEducation",
            "editEducation", "deleteEducation", "getplanslist", "purchaseplan");

    private static HttpServer server;
    private static JsonObject db;
    private static final Set<String> visitors = new HashSet<>();
    private static int nextId;
    private static final SecureRandom random = new SecureRandom();

    public static synchronized int start() {
        if (server == null) {
            reset();
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not bind", e);
            }
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Set on every call: the https handler follows the server of the class loader that called last.
        System.setProperty("stub.port", String.valueOf(server.getAddress().getPort()));
        installHttpsHandler();
        return server.getAddress().getPort();
    }

    public static synchronized void reset() {
        String file = System.getProperty("stub.data", "stubs/server/data.json");
        try {
            db = JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub data file not readable: " + file, e);
        }
        visitors.clear();
        nextId = 1000;
    }

    private static void installHttpsHandler() {
        // URL takes one factory per JVM; another class loader may have loaded this class already.
        if (System.getProperty("stub.https") != null) {
            return;
        }
        System.setProperty("stub.https", "installed");
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http", "127.0.0.1", Integer.getInteger("stub.port"), u.getFile()).openConnection();
            }
        };
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? handler : null);
        } catch (Error e) {
            // already installed in this JVM
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            String token = ex.getRequestHeaders().getFirst("token");
            JsonObject reply;
            try {
                String json = form.getOrDefault("jsonData", "").trim();
                JsonObject in = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
                synchronized (StubServer.class) {
                    reply = route(path, form, in, token == null ? "" : token);
                }
            } catch (RuntimeException e) {
                reply = err("Invalid request.");
            }
            byte[] body = (reply == null ? err("Not found.") : reply).toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject route(String path, Map<String, String> form, JsonObject in, String token) {
        if (path.endsWith("/place/autocomplete/json")) {
            return places(form.getOrDefault("input", ""));
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject user = token.isEmpty() ? null : find(arr(db, "users"), "token", token);
        switch (name) {
            case "getvisitortoken": {
                String visitor = newToken("v");
                visitors.add(visitor);
                JsonObject data = new JsonObject();
                data.addProperty("token", visitor);
                return ok("Visitor token created.", data);
            }
            case "login":
                return login(in);
            case "signup":
                return signup(in);
            case "forgotpassword":
                return findByEmail(s(in, "email_address")) == null ? err("No account found with this email address.")
                        : ok("A password reset link has been sent to your email address.", new JsonObject());
            case "homescreen":
            case "jobdetail":
            case "getcategorylist":
                if (user == null && !visitors.contains(token)) {
                    return err(INVALID);
                }
                return name.equals("homescreen") ? home(in, user) : name.equals("jobdetail") ? jobDetail(in, user)
                        : ok("Category list.", arr(db, "categories"));
        }
        if (!USER_PATHS.contains(name)) {
            return null;
        }
        if (user == null) {
            return err(INVALID);
        }
        switch (name) {
            case "savejob": {
                if (job(s(in, "id")) == null) {
                    return err("Job not found.");
                }
                if (find(arr(user, "saved"), "job_id", s(in, "id")) != null) {
                    return err("You have already saved this job.");
                }
                arr(user, "saved").add(record("job_id", s(in, "id")));
                return ok("Job saved successfully.", new JsonObject());
            }
            case "getsavejoblist":
                return ok("Saved jobs.", jobRecords(arr(user, "saved")));
            case "deletesavedjob":
                return remove(arr(user, "saved"), s(in, "id")) ? ok("Job removed from saved jobs.", new JsonObject())
                        : err("Saved job not found.");
            case "applyjob": {
                String letter = s(in, "cover_letter_id");
                if (job(s(in, "id")) == null) {
                    return err("Job not found.");
                }
                if (find(arr(user, "applied"), "job_id", s(in, "id")) != null) {
                    return err("You have already applied for this job.");
                }
                if (!letter.isEmpty() && find(arr(user, "coverletter"), "id", letter) == null) {
                    return err("Cover letter not found.");
                }
                JsonObject application = record("job_id", s(in, "id"));
                application.addProperty("cover_letter_id", letter);
                arr(user, "applied").add(application);
                return ok("Job applied successfully.", new JsonObject());
            }
            case "getapplyjoblist":
                return ok("Applied jobs.", jobRecords(arr(user, "applied")));
            case "getAlertList": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr(user, "alerts")) {
                    JsonObject alert = e.getAsJsonObject().deepCopy();
                    alert.addProperty("name", s(find(arr(db, "designations"), "id", s(alert, "designation")), "name"));
                    rows.add(alert);
                }
                return ok("Alert list.", rows);
            }
            case "saveAlert":
            case "updateAlert": {
                JsonObject alert = name.equals("saveAlert") ? record("location", "") : find(arr(user, "alerts"), "id", s(in, "id"));
                if (alert == null) {
                    return err("Alert not found.");
                }
                if (s(in, "location").trim().isEmpty()) {
                    return err("Please enter a location.");
                }
                if (find(arr(db, "designations"), "id", s(in, "designation")) == null) {
                    return err("Designation not found.");
                }
                alert.addProperty("location", s(in, "location").trim());
                alert.addProperty("designation", s(in, "designation"));
                if (name.equals("saveAlert")) {
                    arr(user, "alerts").add(alert);
                    return ok("Alert saved successfully.", new JsonObject());
                }
                return ok("Alert updated successfully.", new JsonObject());
            }
            case "deleteAlert":
                return remove(arr(user, "alerts"), s(in, "id")) ? ok("Alert deleted successfully.", new JsonObject())
                        : err("Alert not found.");
            case "getDesignationList":
                return ok("Designation list.", arr(db, "designations"));
            case "viewprofile":
                return ok("Profile.", profile(user));
            case "savecoverletter":
                return saveCoverLetter(in, user);
            case "getskillslist":
                return ok("Skill list.", arr(db, "skills"));
            case "updateSkills": {
                Set<String> names = new LinkedHashSet<>();
                for (String skill : s(in, "skills").split(",")) {
                    if (!skill.trim().isEmpty()) {
                        names.add(skill.trim());
                    }
                }
                JsonArray skills = new JsonArray();
                names.forEach(skills::add);
                user.add("skills", skills);
                return ok("Skills updated successfully.", new JsonObject());
            }
            case "getcourselist":
                return ok("Course list.", arr(db, "courses"));
            case "addEducation":
            case "editEducation":
                return saveEducation(name.equals("addEducation"), in, user);
            case "deleteEducation":
                return remove(arr(user, "education"), s(in, "id")) ? ok("Education deleted successfully.", new JsonObject())
                        : err("Education not found.");
            case "getplanslist": {
                JsonArray plans = new JsonArray();
                for (JsonElement e : arr(db, "plans")) {
                    JsonObject plan = e.getAsJsonObject().deepCopy();
                    plan.remove("days");
                    plans.add(plan);
                }
                return ok("Plan list.", plans);
            }
            default:
                return purchase(in, user);
        }
    }

    private static JsonObject login(JsonObject in) {
        JsonObject user = findByEmail(s(in, "email_address"));
        if (user == null || !s(user, "password").equals(s(in, "password"))) {
            return err("Invalid email address or password.");
        }
        user.addProperty("token", newToken("u"));
        JsonObject data = new JsonObject();
        for (String key : new String[]{"user_id", "token", "first_name", "last_name", "email_address", "profile_image"}) {
            data.addProperty(key, s(user, key));
        }
        return ok("Login successful.", data);
    }

    private static JsonObject signup(JsonObject in) {
        String email = s(in, "email_address").trim();
        for (String key : new String[]{"first_name", "last_name", "email_address", "password"}) {
            if (s(in, key).trim().isEmpty()) {
                return err("Please fill in all fields.");
            }
        }
        if (s(in, "password").length() < 6) {
            return err("Password must be at least 6 characters.");
        }
        if (findByEmail(email) != null) {
            return err("This email address is already registered.");
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(nextId++));
        user.addProperty("first_name", s(in, "first_name").trim());
        user.addProperty("last_name", s(in, "last_name").trim());
        user.addProperty("email_address", email);
        user.addProperty("password", s(in, "password"));
        user.addProperty("profile_image", "");
        arr(db, "users").add(user);
        return ok("Registration successful. Please log in.", new JsonObject());
    }

    private static JsonObject home(JsonObject in, JsonObject user) {
        String keyword = s(in, "keyword").trim().toLowerCase(Locale.ROOT);
        String location = s(in, "location").trim().toLowerCase(Locale.ROOT);
        String skill = s(in, "skill").trim();
        String designation = s(in, "designation").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> matches = new ArrayList<>();
        List<JsonObject> recommended = new ArrayList<>();
        for (JsonElement e : arr(db, "jobs")) {
            JsonObject job = e.getAsJsonObject();
            String text = (s(job, "title") + "\n" + s(job, "company_name") + "\n" + s(job, "description")).toLowerCase(Locale.ROOT);
            boolean match = (keyword.isEmpty() || text.contains(keyword))
                    && equalOrEmpty(s(in, "category_id"), s(job, "category_id"))
                    && s(job, "location").toLowerCase(Locale.ROOT).contains(location)
                    && equalOrEmpty(s(in, "exp"), s(job, "experience"))
                    && equalOrEmpty(s(in, "salary"), s(job, "salary"))
                    && (skill.isEmpty() || hasSkill(job, skill))
                    && designationName(job).toLowerCase(Locale.ROOT).contains(designation)
                    && equalOrEmpty(s(in, "work_type"), s(job, "job_type"));
            if (match) {
                matches.add(job);
            }
            if (user != null) {
                for (JsonElement own : arr(user, "skills")) {
                    if (hasSkill(job, own.getAsString())) {
                        recommended.add(job);
                        break;
                    }
                }
            }
        }
        Comparator<JsonObject> newest = Comparator.comparingInt(job -> job.get("posted_days_ago").getAsInt());
        matches.sort("Oldest first".equals(s(in, "sort")) ? newest.reversed() : newest);
        recommended.sort(newest);
        JsonObject data = new JsonObject();
        data.add("new_jobs", jobRows(matches));
        data.add("recommended_jobs", jobRows(recommended));
        return ok("Job list.", data);
    }

    private static JsonObject jobDetail(JsonObject in, JsonObject user) {
        JsonObject job = job(s(in, "id"));
        if (job == null) {
            return err("Job not found.");
        }
        job.addProperty("view_count", job.get("view_count").getAsInt() + 1);
        JsonObject data = jobRow(job);
        data.addProperty("view_count", job.get("view_count").getAsString());
        data.addProperty("posted_date", data.get("date").getAsString());
        data.addProperty("category", s(find(arr(db, "categories"), "id", s(job, "category_id")), "name"));
        data.addProperty("designation", designationName(job));
        for (String key : new String[]{"experience", "salary", "job_type", "description", "website", "contact_number",
                "contact_name", "company_profile"}) {
            data.addProperty(key, s(job, key));
        }
        data.addProperty("url", "https://www.jobboard.example/jobs/" + s(job, "id"));
        JsonArray skills = new JsonArray();
        for (JsonElement e : arr(job, "skills")) {
            JsonObject skill = new JsonObject();
            skill.add("name", e);
            skills.add(skill);
        }
        data.add("skills_array", skills);
        data.add("coverletter", user == null ? new JsonArray() : arr(user, "coverletter"));
        boolean applied = user != null && find(arr(user, "applied"), "job_id", s(job, "id")) != null;
        boolean saved = user != null && find(arr(user, "saved"), "job_id", s(job, "id")) != null;
        data.addProperty("is_applied", applied ? "1" : "0");
        data.addProperty("is_saved", saved ? "1" : "0");
        return ok("Job detail.", data);
    }

    private static JsonObject saveCoverLetter(JsonObject in, JsonObject user) {
        JsonArray letters = arr(user, "coverletter");
        String id = s(in, "id");
        boolean hasText = in.has("title") || in.has("description");
        if (!id.isEmpty() && !hasText) {
            return remove(letters, id) ? ok("Cover letter removed successfully.", new JsonObject())
                    : err("Cover letter not found.");
        }
        JsonObject letter = id.isEmpty() ? record("title", "") : find(letters, "id", id);
        if (letter == null) {
            return err("Cover letter not found.");
        }
        if (s(in, "title").trim().isEmpty() || s(in, "description").trim().isEmpty()) {
            return err("Please enter a title and a cover letter.");
        }
        letter.addProperty("title", s(in, "title").trim());
        letter.addProperty("description", s(in, "description").trim());
        if (id.isEmpty()) {
            letters.add(letter);
            return ok("Cover letter added successfully.", letter);
        }
        return ok("Cover letter updated successfully.", letter);
    }

    private static JsonObject saveEducation(boolean add, JsonObject in, JsonObject user) {
        JsonObject education = add ? record("course_id", "") : find(arr(user, "education"), "id", s(in, "id"));
        if (education == null) {
            return err("Education not found.");
        }
        JsonObject course = find(arr(db, "courses"), "id", s(in, "course_id"));
        if (course == null) {
            return err("Course not found.");
        }
        String special = s(in, "specialization_id");
        if (special.isEmpty() && arr(course, "specialization").size() > 0) {
            return err("Please select a specialization.");
        }
        if (!special.isEmpty() && find(arr(course, "specialization"), "id", special) == null) {
            return err("Specialization not found.");
        }
        if (s(in, "university").trim().isEmpty() || s(in, "year").trim().isEmpty()) {
            return err("Please enter the university and the passing year.");
        }
        education.addProperty("course_id", s(course, "id"));
        education.addProperty("specialization_id", special);
        education.addProperty("university", s(in, "university").trim());
        education.addProperty("passed_in", s(in, "year").trim());
        if (add) {
            arr(user, "education").add(education);
            return ok("Education added successfully.", new JsonObject());
        }
        return ok("Education updated successfully.", new JsonObject());
    }

    private static JsonObject purchase(JsonObject in, JsonObject user) {
        JsonObject plan = find(arr(db, "plans"), "id", s(in, "plan_id"));
        if (plan == null) {
            return err("Plan not found.");
        }
        String transaction = s(in, "transaction_id").trim();
        if (transaction.isEmpty()) {
            return err("Transaction id is missing.");
        }
        if (find(arr(user, "payments"), "transaction_id", transaction) != null) {
            return err("This transaction is already recorded.");
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject payment = new JsonObject();
        payment.addProperty("amount", s(plan, "amount"));
        payment.addProperty("plan_name", s(plan, "name"));
        payment.addProperty("transaction_id", transaction);
        payment.addProperty("start_date", now.format(STAMP));
        payment.addProperty("end_date", now.plusDays(plan.get("days").getAsInt()).format(STAMP));
        payment.addProperty("created", now.format(STAMP));
        arr(user, "payments").add(payment);
        return ok("Plan purchased successfully.", payment);
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"user_id", "first_name", "last_name", "email_address", "profile_image"}) {
            data.addProperty(key, s(user, key));
        }
        data.add("skills", arr(user, "skills"));
        data.add("coverletter", arr(user, "coverletter"));
        JsonArray education = new JsonArray();
        for (JsonElement e : arr(user, "education")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonObject course = find(arr(db, "courses"), "id", s(row, "course_id"));
            row.addProperty("course_name", s(course, "name"));
            row.addProperty("specialization", s(course == null ? null
                    : find(arr(course, "specialization"), "id", s(row, "specialization_id")), "name"));
            education.add(row);
        }
        data.add("education", education);
        data.add("payments", arr(user, "payments"));
        return data;
    }

    /**
     * Each prediction here carries only a description, found by substring match in the seeded
     * places list, and no key parameter is read. The Places Autocomplete service also returns
     * fields such as place_id and answers REQUEST_DENIED without a valid key.
     */
    private static JsonObject places(String input) {
        JsonArray predictions = new JsonArray();
        String wanted = input.trim().toLowerCase(Locale.ROOT);
        for (JsonElement e : arr(db, "places")) {
            if (!wanted.isEmpty() && predictions.size() < 5 && e.getAsString().toLowerCase(Locale.ROOT).contains(wanted)) {
                JsonObject place = new JsonObject();
                place.add("description", e);
                predictions.add(place);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        reply.add("predictions", predictions);
        return reply;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response_status", "success");
        reply.addProperty("response_msg", msg);
        reply.add("response_data", data.deepCopy());
        return reply;
    }

    private static JsonObject err(String msg) {
        JsonObject reply = ok(msg, new JsonObject());
        reply.addProperty("response_status", "error");
        return reply;
    }

    /** The field as a string, "" when absent or null. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (!value.isEmpty() && s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean remove(JsonArray list, String id) {
        JsonObject found = find(list, "id", id);
        return found != null && list.remove(found);
    }

    /** A new record with a fresh id and one field. */
    private static JsonObject record(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(nextId++));
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject findByEmail(String email) {
        for (JsonElement e : arr(db, "users")) {
            if (!email.trim().isEmpty() && s(e.getAsJsonObject(), "email_address").equalsIgnoreCase(email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String newToken(String prefix) {
        return prefix + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static JsonObject job(String id) {
        return find(arr(db, "jobs"), "id", id);
    }

    private static boolean equalOrEmpty(String wanted, String actual) {
        return wanted.isEmpty() || wanted.equals(actual);
    }

    private static boolean hasSkill(JsonObject job, String skill) {
        for (JsonElement e : arr(job, "skills")) {
            if (e.getAsString().equalsIgnoreCase(skill.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String designationName(JsonObject job) {
        return s(find(arr(db, "designations"), "id", s(job, "designation_id")), "name");
    }

    private static JsonObject jobRow(JsonObject job) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "title", "company_name", "location", "logo", "profile_image"}) {
            row.addProperty(key, s(job, key));
        }
        row.addProperty("date", LocalDate.now().minusDays(job.get("posted_days_ago").getAsInt()).format(JOB_DATE));
        return row;
    }

    private static JsonArray jobRows(List<JsonObject> jobs) {
        JsonArray rows = new JsonArray();
        jobs.forEach(job -> rows.add(jobRow(job)));
        return rows;
    }

    /** Saved or applied records as job rows: id is the record's id, job_id the job's. */
    private static JsonArray jobRecords(JsonArray records) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : records) {
            JsonObject job = job(s(e.getAsJsonObject(), "job_id"));
            if (job != null) {
                JsonObject row = jobRow(job);
                row.addProperty("id", s(e.getAsJsonObject(), "id"));
                row.addProperty("job_id", s(job, "id"));
                rows.add(row);
            }
        }
        return rows;
    }
}
