package com.galvivo.protocol.pushv4

import com.galvivo.protocol.Protocol

/** Registers the device's push token, its agreements and the player it belongs to. */
class Tokens : Protocol.Request<Protocol.Response>("push/tokens", { r, j -> Protocol.Response(r, j) })
