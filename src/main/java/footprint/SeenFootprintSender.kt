package footprint

import Nb.c_2
import Pb.e_2
import Pb.g_2
import Sb.G_2
import Sb.K_2
import Sb.t_2
import app.api.ApiFailure
import app.footprint.model.FootprintSeenResponse
import app.storage.JsonProvider
import yb.a_2

class SeenFootprintSender(
    private val client: a_2
) {
    /**
     * Never throws: any exception, including a failed parse of a success body, is returned as
     * ApiFailure.UnknownError.
     */
    suspend fun send(footprintId: String, page: Int): Result<FootprintSeenResponse> {
        return try {
            val req = c_2()
            req.q { urlBuilder, _ ->
                K_2.i(urlBuilder, "footprint", "seen")

                t_2.e(req, Sb.c_2.a_2.a.a())

                // form body with the footprint id and the page
                val parameters = G_2.b()
                parameters.e("footprint", footprintId)
                // Page goes out as its decimal text, so zero or negative values pass through
                // unchanged.
                parameters.e("page", page.toString())
                req.j(Ob.a_2(parameters.build()))
                req.k(null)
            }
            req.n(Sb.u_2.b.d())

            val response = g_2(req, client).b()
            val body = e_2.c(response)

            // Only this status parses the body; any other returns ApiError with response.g().s0()
            // and the raw body as message.
            if (response.g() == Sb.w_2.r.B()) {
                Result.success(
                    JsonProvider.json.b(FootprintSeenResponse.serializer(), body)
                )
            } else {
                Result.failure(ApiFailure.ApiError(response.g().s0(), Exception(body)))
            }
        } catch (e: Exception) {
            Result.failure(ApiFailure.UnknownError(e))
        }
    }
}
