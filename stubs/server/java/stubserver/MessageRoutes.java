package stubserver;

/** The stub server's messages: a message's detail by its id. */
class MessageRoutes {

    static void register(StubServer s) {
        // Answers the message, or nothing (null) while none with that id is there to read.
        s.route("getMsgDetail", r -> s.find("messages", "msgId", r.str("msgId")));
    }
}
