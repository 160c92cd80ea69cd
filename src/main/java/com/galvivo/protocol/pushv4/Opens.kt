package com.galvivo.protocol.pushv4

import com.galvivo.protocol.Protocol

/** Reports that a push notification was opened. */
class Opens : Protocol.Request<Protocol.Response>("push/opens", { r, j -> Protocol.Response(r, j) })
