// Stand-in for the SOP server, which can't be had here. A small HTTP server (JDK httpserver + Gson)
// that answers every path of ApiService under /v1/ with the JSON shapes of network/model, keeping
// its state in memory: checkouts, returns and removals make records, the on-loan list follows from
// them, and demand rows are added, listed and deleted by id. Schedule rows come from schedule.json
// (beside this file), whose days count from today. Port 0 takes any free port.
package stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class SopStubServer(port: Int = 0, private val schedule: List<ScheduleRow> = loadSchedule()) {

    data class ScheduleRow(
        val day: Int,
        val team: String,
        val line: String,
        val employees: List<String>,
        val material: String,
        @SerializedName("order_qty") val orderQty: Int?,
        @SerializedName("order_category") val orderCategory: String?,
    )

    private data class Loan(val team: String?, val operator: String, val at: String)
    private data class Record(val id: Int, val materialNo: String, val type: String, val operator: String, val remarks: String?, val createdAt: String)
    private data class Demand(val id: Int, val materialNo: String, val operator: String, val createdAt: String, val date: LocalDate)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val loans = LinkedHashMap<String, Loan>()
    private val records = mutableListOf<Record>()
    private val demands = mutableListOf<Demand>()
    private var nextId = 1

    /** The stand-in's time; a test may move it to make records of earlier days. */
    var clock: Clock = Clock.systemDefaultZone()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/v1/"

    fun start(): SopStubServer {
        server.createContext("/v1/") { handle(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v1/")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to decode(it.substringAfter('=')) }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val operator = decode(exchange.requestHeaders.getFirst("X-Operator-Name").orEmpty())
        val (status, response) = try {
            200 to route(exchange.requestMethod, path, query, body, operator)
        } catch (e: NoSuchElementException) {
            404 to fail(404, "未知接口：${exchange.requestMethod} /v1/$path")
        } catch (e: IllegalArgumentException) {
            200 to fail(400, e.message.orEmpty())
        }
        val bytes = gson.toJson(response).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, q: Map<String, String>, body: JsonObject, operator: String): Map<String, Any?> =
        when ("$method $path") {
            "GET sop/query" -> query(q["keyword"].orEmpty())
            "POST sop/checkout" -> checkout(materialNos(body), body.string("remarks"), body.string("team"), operator)
            "POST sop/return" -> giveBack(materialNos(body), body.string("remarks"), operator)
            "POST sop/outstanding/remove" -> removeOutstanding(materialNos(body), body.string("reason"), operator)
            "GET sop/outstanding" -> outstanding(teamList(q["teams"]))
            "GET sop/schedule-teams" -> scheduleTeams(q["date"]?.let(::parseDate))
            "GET sop/schedule-demand" -> scheduleDemand(parseDate(q["date"].orEmpty()), teamList(q["teams"]))
            "GET sop/demand" -> todayDemand()
            "POST sop/demand" -> addDemand(materialNos(body), operator)
            else -> {
                val id = path.removePrefix("sop/demand/")
                if (method != "DELETE" || id == path) throw NoSuchElementException()
                removeDemand(id.toIntOrNull() ?: throw IllegalArgumentException("需求编号无效：$id"))
            }
        }

    private fun query(keyword: String): Map<String, Any?> {
        val key = keyword.trim().uppercase()
        require(key.isNotEmpty()) { "请输入料号关键字" }
        val materials = records.map { it.materialNo }.distinct().filter { key in it.uppercase() }.sorted().map { no ->
            mapOf(
                "material_no" to no,
                "current_status" to if (no in loans) "on_loan" else "returned",
                "outstanding_count" to if (no in loans) 1 else 0,
                "records" to records.filter { it.materialNo == no }.reversed().map { r ->
                    mapOf("id" to r.id, "type" to r.type, "operator" to r.operator, "remarks" to r.remarks, "created_at" to r.createdAt)
                },
            )
        }
        return ok(mapOf("materials" to materials))
    }

    private fun checkout(nos: List<String>, remarks: String?, team: String?, operator: String): Map<String, Any?> {
        val (already, fresh) = nos.partition { it in loans }
        fresh.forEach {
            val record = record(it, "checkout", operator, remarks)
            loans[it] = Loan(team, operator, record.createdAt)
        }
        return ok(mapOf("recorded" to fresh.size, "checked_out_materials" to fresh, "already_checked_out" to already))
    }

    private fun giveBack(nos: List<String>, remarks: String?, operator: String): Map<String, Any?> {
        val (returned, notOut) = nos.partition { it in loans }
        returned.forEach { loans.remove(it); record(it, "return", operator, remarks) }
        return ok(mapOf("recorded" to returned.size, "returned_materials" to returned, "not_checked_out" to notOut))
    }

    private fun removeOutstanding(nos: List<String>, reason: String?, operator: String): Map<String, Any?> {
        val (removed, notFound) = nos.partition { it in loans }
        val remarks = "删除在借记录" + (reason?.let { "：$it" } ?: "")
        removed.forEach { loans.remove(it); record(it, "remove", operator, remarks) }
        return ok(mapOf("removed" to removed.size, "removed_materials" to removed, "not_found" to notFound))
    }

    private fun outstanding(teams: List<String>): Map<String, Any?> {
        val materials = loans.filter { teams.isEmpty() || it.value.team in teams }.map { (no, loan) ->
            mapOf("material_no" to no, "team" to loan.team, "outstanding_count" to 1, "last_checkout_at" to loan.at)
        }
        return ok(mapOf("materials" to materials, "teams" to teams, "total" to materials.size))
    }

    private fun scheduleTeams(date: LocalDate?): Map<String, Any?> {
        val rows = if (date == null) schedule else rowsOn(date)
        val teams = rows.groupBy { it.team }.toSortedMap().map { (team, teamRows) ->
            mapOf("team" to team, "line_count" to teamRows.map { it.line }.distinct().size)
        }
        return ok(mapOf("schedule_date" to date?.toString(), "teams" to teams, "total" to teams.size))
    }

    private fun scheduleDemand(date: LocalDate, teams: List<String>): Map<String, Any?> {
        val dayRows = rowsOn(date)
        val rows = dayRows.filter { teams.isEmpty() || it.team in teams }
        val materials = rows.groupBy { it.material }.map { (no, materialRows) ->
            val loan = loans[no]
            mapOf(
                "material_name" to no,
                "lines" to materialRows.groupBy { it.line }.map { (line, lineRows) ->
                    mapOf("line_name" to line, "employees" to lineRows.flatMap { it.employees }.distinct())
                },
                "sop_status" to if (loan != null) "on_loan" else "available",
                "order_qty" to materialRows.mapNotNull { it.orderQty }.takeIf { it.isNotEmpty() }?.sum(),
                "order_category" to materialRows.firstNotNullOfOrNull { it.orderCategory },
                "checkout_team" to loan?.team,
                "checkout_operator" to loan?.operator,
                "checkout_at" to loan?.at,
            )
        }
        val onLoan = materials.count { it["sop_status"] == "on_loan" }
        val message = when {
            dayRows.isEmpty() -> "$date 未导入排程数据"
            rows.isEmpty() -> "所选组别在 $date 没有排程"
            else -> SUCCESS
        }
        val data = mapOf(
            "schedule_date" to date.toString(),
            "teams" to teams.ifEmpty { dayRows.map { it.team }.distinct() },
            "materials" to materials,
            "summary" to mapOf("total_materials" to materials.size, "on_loan" to onLoan, "available" to materials.size - onLoan),
        )
        return ok(data, message)
    }

    private fun todayDemand(): Map<String, Any?> {
        val today = LocalDate.now(clock)
        val rows = demands.filter { it.date == today }.map { d ->
            mapOf(
                "id" to d.id,
                "material_no" to d.materialNo,
                "operator" to d.operator,
                "created_at" to d.createdAt,
                "is_on_loan" to (d.materialNo in loans),
                "last_checkout_at" to records.lastOrNull { it.materialNo == d.materialNo && it.type == "checkout" }?.createdAt,
            )
        }
        return ok(mapOf("demand_date" to today.toString(), "demands" to rows, "total" to rows.size))
    }

    private fun addDemand(nos: List<String>, operator: String): Map<String, Any?> {
        val today = LocalDate.now(clock)
        val listed = demands.filter { it.date == today }.map { it.materialNo }.toSet()
        val fresh = nos.filter { it !in listed }
        fresh.forEach { demands += Demand(nextId++, it, operator, now(), today) }
        return ok(mapOf("added" to fresh.size, "recorded" to nos.size))
    }

    private fun removeDemand(id: Int): Map<String, Any?> {
        if (!demands.removeIf { it.id == id }) return fail(404, "需求 $id 不存在")
        return ok(mapOf("id" to id))
    }

    private fun record(materialNo: String, type: String, operator: String, remarks: String?): Record =
        Record(nextId++, materialNo, type, operator, remarks, now()).also { records += it }

    private fun rowsOn(date: LocalDate) = schedule.filter { LocalDate.now(clock).plusDays(it.day.toLong()) == date }

    private fun materialNos(body: JsonObject): List<String> {
        val nos = body.getAsJsonArray("material_nos")?.map { it.asString.trim() }?.filter { it.isNotEmpty() }?.distinct()
        require(!nos.isNullOrEmpty()) { "料号不能为空" }
        return nos
    }

    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun teamList(raw: String?) = raw.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    private fun parseDate(raw: String): LocalDate =
        runCatching { LocalDate.parse(raw) }.getOrElse { throw IllegalArgumentException("日期格式错误：$raw") }

    private fun decode(raw: String) = URLDecoder.decode(raw, "UTF-8")

    private fun now() = LocalDateTime.now(clock).format(TIME)

    private fun ok(data: Any?, message: String = SUCCESS) =
        mapOf("success" to true, "code" to 200, "message" to message, "data" to data, "timestamp" to System.currentTimeMillis())

    private fun fail(code: Int, message: String) =
        mapOf("success" to false, "code" to code, "message" to message, "data" to null, "timestamp" to System.currentTimeMillis())

    companion object {
        private const val SUCCESS = "操作成功"
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun loadSchedule(): List<ScheduleRow> {
            val text = SopStubServer::class.java.getResource("/schedule.json")!!.readText()
            return GsonBuilder().create().fromJson(text, object : TypeToken<List<ScheduleRow>>() {}.type)
        }

        /** Runs the stand-in by itself: `SopStubServer [port]` (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = SopStubServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("SOP server stand-in at ${server.baseUrl}")
        }
    }
}
