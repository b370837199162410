#!/usr/bin/env python3
"""Stand-in for the club's server, which commands the stations; not the real one.

Listens on a loopback port (argument, 7700 by default), prints each line an agent sends, sends
each line typed on stdin to every connected agent as it is (e.g. {"command":"UNLOCK","minutes":10}),
answers REQUEST_PRODUCTS with the products in products.json beside it, and PLACE_ORDER with an
ORDER_RESULT worked out from that file.
"""
import json
import os
import socket
import sys
import threading

PRODUCTS_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "products.json")
agents = []


def send(conn, line):
    conn.sendall((line + "\n").encode())


def order_result(items):
    products = {p["id"]: p for p in json.load(open(PRODUCTS_FILE))}
    unknown = [item["productId"] for item in items if item["productId"] not in products]
    if unknown:
        return {"success": False, "message": f"Noma'lum mahsulot: {unknown}"}
    total = sum(products[item["productId"]]["price"] * item["quantity"] for item in items)
    return {"success": True, "message": f"Buyurtma qabul qilindi, jami {total} so'm"}


def serve(conn, addr):
    print(f"# agent connected from {addr[0]}:{addr[1]}", flush=True)
    agents.append(conn)
    try:
        for line in conn.makefile("r", encoding="utf-8"):
            print(line.rstrip("\n"), flush=True)
            try:
                message = json.loads(line)
            except ValueError:
                continue
            if message.get("event") == "REQUEST_PRODUCTS":
                reply = {"command": "PRODUCTS", "products": json.load(open(PRODUCTS_FILE))}
            elif message.get("event") == "PLACE_ORDER":
                reply = {"command": "ORDER_RESULT", "orderResult": order_result(message["orderRequest"]["items"])}
            else:
                continue
            send(conn, json.dumps(reply, ensure_ascii=False))
    except OSError:
        pass
    finally:
        agents.remove(conn)
        conn.close()
        print(f"# agent disconnected from {addr[0]}:{addr[1]}", flush=True)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 7700
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", port))
    server.listen()
    print(f"# listening on 127.0.0.1:{port}", flush=True)

    def forward_stdin():
        for line in sys.stdin:
            for conn in list(agents):
                try:
                    send(conn, line.strip())
                except OSError:
                    pass

    threading.Thread(target=forward_stdin, daemon=True).start()
    while True:
        conn, addr = server.accept()
        threading.Thread(target=serve, args=(conn, addr), daemon=True).start()


if __name__ == "__main__":
    main()
