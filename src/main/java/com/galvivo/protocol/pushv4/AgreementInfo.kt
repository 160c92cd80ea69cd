package com.galvivo.protocol.pushv4

import com.galvivo.protocol.Protocol

/** The push agreements the server keeps for the player. */
class AgreementInfo : Protocol.Request<Protocol.Response>("push/agreementinfo", { r, j -> Protocol.Response(r, j) })
