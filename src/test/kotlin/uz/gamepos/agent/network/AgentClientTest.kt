/*
 * Runs AgentClient against a plain ServerSocket on loopback that acts as the club server, reading
 * the agent's JSON lines and writing commands back by hand. Station wraps one accepted socket:
 * read parses a line into a JsonObject, and event takes its event field. The client answers on its
 * own, so tests either block on a read under a 10 second socket timeout or poll client state with
 * waitFor. tearDown disconnects the client before closing the server.
 */
package uz.gamepos.agent.network

import java.io.BufferedReader
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import uz.gamepos.agent.service.AgentConfig
import uz.gamepos.agent.service.TimerService
import uz.gamepos.agent.service.TimerState
import uz.gamepos.shared.network.AgentOrderItem

class AgentClientTest {
    /**
     * Port 0 lets the OS pick a free port, which the tests read back through localPort, and
     * soTimeout makes accept fail instead of hanging if the client never connects.
     */
    private val server = ServerSocket(0, 10, InetAddress.getLoopbackAddress()).apply { soTimeout = 10_000 }
    private val timer = TimerService()
    private val client = AgentClient(timer)

    @After
    fun tearDown() {
        client.disconnect()
        server.close()
    }

    private class Station(socket: Socket) {
        val reader: BufferedReader = socket.apply { soTimeout = 10_000 }.getInputStream().bufferedReader()
        val writer = PrintWriter(socket.getOutputStream(), true)
        /**
         * A null line at end of stream makes read throw, so the last test reads the reader
         * directly when it expects the socket to close.
         */
        fun read(): JsonObject = Json.parseToJsonElement(reader.readLine()).jsonObject
        fun event() = read()["event"]!!.jsonPrimitive.content
    }

    private fun accept() = Station(server.accept())

    /**
     * Polls every 20 ms and fails with "timed out" after 5 seconds, for state the client sets
     * after the fact.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun savedConfigConnectsAndServerCommandsDriveTheTimer() {
        // updateConfig alone is expected to connect: the first line the station gets is a
        // HEARTBEAT that carries stationId 7.
        client.updateConfig(AgentConfig(serverIp = "127.0.0.1", serverPort = server.localPort, stationId = 7))
        val station = accept()
        val hello = station.read()
        assertEquals("HEARTBEAT", hello["event"]!!.jsonPrimitive.content)
        // content gives the primitive's text, so the numeric id is compared as "7".
        assertEquals("7", hello["stationId"]!!.jsonPrimitive.content)
        waitFor { client.connected.value }

        station.writer.println("""{"command":"UNLOCK","minutes":10}""")
        val ack = station.read()
        assertEquals("ACK", ack["event"]!!.jsonPrimitive.content)
        assertEquals("RUNNING", ack["state"]!!.jsonPrimitive.content)
        // UNLOCK with 10 minutes is expected to report 10 × 60 = 600 remaining seconds in the ACK.
        assertEquals("600", ack["remainingSeconds"]!!.jsonPrimitive.content)

        station.writer.println("""{"command":"LOCK"}""")
        assertEquals("ACK", station.event())
        assertEquals(TimerState.LOCKED, timer.state.value)
    }

    @Test
    fun cartAndChatTravelOverTheConnection() {
        // connect takes host, port and station id directly, and the first heartbeat is read and
        // dropped.
        client.connect("127.0.0.1", server.localPort, 3)
        val station = accept()
        station.read()

        client.requestProducts()
        assertEquals("REQUEST_PRODUCTS", station.event())
        station.writer.println("""{"command":"PRODUCTS","products":[{"id":1,"name":"Choy","price":3000}]}""")
        waitFor { client.products.value.size == 1 }

        client.placeOrder(listOf(AgentOrderItem(productId = 1, quantity = 2)))
        val order = station.read()
        assertEquals("PLACE_ORDER", order["event"]!!.jsonPrimitive.content)
        // The serialized orderRequest is compared exactly, so the client must add stationId 3 from
        // connect, and field order counts.
        assertEquals("""{"stationId":3,"items":[{"productId":1,"quantity":2}]}""", order["orderRequest"].toString())
        station.writer.println("""{"command":"ORDER_RESULT","orderResult":{"success":true}}""")
        waitFor { client.orderResult.value?.success == true }

        client.sendMessage("Salom", "PC-3")
        val sent = station.read()
        assertEquals("SEND_MESSAGE", sent["event"]!!.jsonPrimitive.content)
        assertEquals("Salom", sent["chatMessage"]!!.jsonObject["text"]!!.jsonPrimitive.content)
        station.writer.println("""{"command":"MESSAGE","chatMessage":{"text":"Xush kelibsiz","fromAdmin":true}}""")
        // Two entries are expected, the message just sent and the admin reply, so the client keeps
        // its own outgoing message in messages.
        waitFor { client.messages.value.size == 2 }
        assertTrue(client.messages.value.last().fromAdmin)
    }

    @Test
    fun connectingAgainKeepsOneConnectionAndDisconnectDoesNotEndTheClient() {
        client.connect("127.0.0.1", server.localPort, 5)
        val station = accept()
        station.read()
        // A second connect to the same endpoint must not open another socket: a 1 second accept is
        // expected to time out, and PING on the first connection still gets a HEARTBEAT.
        client.connect("127.0.0.1", server.localPort, 5)
        server.soTimeout = 1_000
        assertThrows(SocketTimeoutException::class.java) { server.accept() }
        station.writer.println("""{"command":"PING"}""")
        assertEquals("HEARTBEAT", station.event())

        client.disconnect()
        // After disconnect the station sees end of stream, yet a later connect must still reach
        // the server and greet with HEARTBEAT.
        assertNull(station.reader.readLine())
        client.connect("127.0.0.1", server.localPort, 5)
        assertEquals("HEARTBEAT", accept().event())
    }
}
